/*
 * Pages a UTF-16 little-endian text resource for display. loadPageAt positions a DataInputStream
 * at a byte offset, and readPage then reads lines until linesPerPage lines are counted. bytesRead
 * tracks the stream position that paging, skipping and search all share. The stream is only read
 * forward, so any backward jump reopens the resource and skips from byte 0. Up to five recent
 * pages are kept in pageCache by offset, and positionStack holds up to seven earlier page offsets
 * so previousPage can return exactly. setLayout should run before reading, and nextPage needs a
 * current page, which reopen supplies as a zero-length placeholder at offset 0.
 */
package com.dradalix.ebook;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/*
  Book reader that turns the full binary text into pages
 */

public class BookReader {

	public int pageBytes = 100;
	private int charWidth = 0;
	private int letterWidth;
	private Font font = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
	public int position = 0;
	private String resourcePath;           // 资源的路径和名称
	private String title; 
	private int totalLength;               // 书籍内容的字节数
	private Stack positionStack;           // 历史页面位置栈
	private final int maxHistory = 7;      // 要记录的历史页的数量
	private Vector pageCache;              // 页面缓存
	private final int cacheLimit = 5;      // 要缓存的页号数量
    private DataInputStream input;         // 输入流
	private int bytesRead;                 // 从书籍开始已读取的字节数
	private TextPage currentPage;          // 当前页框架
	private boolean endOfBook;             // end of book has been reached
	
	private int bufferLength;              // 文本读取缓冲器的长度
	private int linesPerPage;              // 每页的可读文本行数
	private int charsPerLine;              // 每行的可视空间中的字符数	

	// 初始化对象
	public BookReader( ChapterEntry chapter )
    {
		resourcePath = chapter.path;
		title = chapter.title;
		// The byte length of the text; seekTo clamps offsets against it.
		totalLength = chapter.length;
		input = null;
		endOfBook = false;
		bytesRead = 0;
		currentPage = null;
		positionStack = new Stack();
		positionStack.ensureCapacity( maxHistory + 1 );
		pageCache = new Vector();
		pageCache.ensureCapacity( cacheLimit+1 );
		
		// 以下的变量初始化不是最后的
		// 它们会在setLayout()方法中再次被赋值。
		bufferLength = 10;
		linesPerPage = 1;
		charsPerLine = 10;
		// Width of five wide characters divided by ten, which is half the width of one such
		// character in the medium monospace font.
		charWidth = font.stringWidth( "作者是张三" ) / 10;
		// Average width of ten Latin letters, less one.
		letterWidth = font.stringWidth( "abcdefghij" ) / 10 - 1;
	}
	public void setLayout( 	int linesPerDisplay,
							int charsPerDisplay,
							int readerBufferSize,
							int pageSkipBytes
						  ) {
		linesPerPage = linesPerDisplay;
		charsPerLine = charsPerDisplay;
		bufferLength = readerBufferSize;
		// readerBufferSize is only a starting size, because readPage enlarges bufferLength in
		// 100-byte steps and keeps the larger value.
		pageBytes = pageSkipBytes;
	}
	/** 获取资源文件的名称和路径 */
	public String getResourcePath() {
		return resourcePath;
	}

	/** 获取书籍标题 */
	public String getTitle() {
		return title;
	}

	/** 获取书籍总字节数 */
	public int getTotalLength() {
		return totalLength;
	}

	/** 获取当前页面位置 */
	public int getCurrentPageIndex() {
		return currentPage.offset;
	}

	/** 查看文件是否已用于阅读 */
	public boolean isOpen() {
		return (input != null);
	}

	public boolean isEndOfBook()
    {
		return endOfBook;
	}
	public TextPage nextPage()//下页阅读
    {
		TextPage nextPage = null;
		int nextOffset = 0;
		try {
			// The next page starts where the current one ended. size counts every byte consumed,
			// skipped CR characters included, so offset + size is the exact stream position after
			// the page.
			nextOffset = currentPage.offset + currentPage.size;
			nextPage = loadPageAt( nextOffset );

			// Only pages whose text is longer than the end-of-book marker are remembered, so a
			// page holding just that marker is not pushed as history.
			if ( currentPage != null && currentPage.text.length() > Messages.getMessage( Messages.endOfBookMessage ).length() )
            {	
                // 把页面位置加入栈中             
				positionStack.push( new Integer( currentPage.offset ) );

			    // Drops entries from the bottom, so the stack keeps the seven most recent offsets.
			    while ( positionStack.size() > maxHistory ) 
                    positionStack.removeElementAt(0);
			}
			currentPage = nextPage;

		} 
        catch( IOException e ) {}

		return nextPage;
	}

	/** 转到上一页 */
	public TextPage previousPage() {
		TextPage nextPage = null;		
		int previousOffset = 0;

		// 如果用户查看过阅读历史，则将最后一个位置弹出
		if ( !positionStack.empty() ) {
			// The stack holds the exact start of each page left through nextPage, so popping
			// returns to it without estimating.
			previousOffset = ( ( Integer ) positionStack.pop() ).intValue();
		}
        else {
			// Without history, steps back linesPerPage * charsPerLine bytes rounded down to even.
			// For example, 7 lines of 15 columns gives 105 / 2 * 2 = 104 bytes, which keeps the
			// offset on a two-byte character boundary.
			previousOffset = currentPage.offset - ( linesPerPage * charsPerLine / 2 ) * 2;
			if ( previousOffset < 0 ) {
				previousOffset = 0;
			}
		}
		
		try {
			// An IOException leaves currentPage unchanged and makes the method return null.
			currentPage = loadPageAt( previousOffset );
			nextPage = currentPage;
		} catch( IOException e ) {}

		return nextPage;
	}

	/**
	 * 跳到指定偏移量的位置
	 * 注意:重置过位置后无法查看上一页，已读的历史记录丢失
	 */
	public TextPage seekTo( int offset ) {
		TextPage page = null;
		// 保证新偏移量在范围之内
		if ( offset < 0 ) {
			offset = 0;
		}
        else {
            // Offsets at or past the end become totalLength - 2, the start of the last two-byte
            // character when totalLength is even.
            if(offset >= totalLength)
			    offset = totalLength-2;
		}
		// 调整到UTF-16字符的开头
		offset = (offset >> 1)<<1;
		// 删除所有历史记录
		positionStack.removeAllElements();
		
		try {
			currentPage = loadPageAt( offset );
			page = currentPage;
		} catch( IOException e ) {}				
		
		return page;
	}

	/**
	 * 加载指定偏移量的页面
	 */
	private TextPage loadPageAt( int offset ) throws IOException
    {
		// A cache hit returns without touching the stream, so bytesRead still marks where the last
		// real read stopped.
		TextPage page = findCachedPage(offset);
		if (page != null)
			return page;

		if (input == null) {
			openStream();
			skipBytes(offset);
		} else if (offset == bytesRead) {
			//连续读取
		} else if (offset > bytesRead) {
			// Forward jumps skip only the difference from the current position.
			skipBytes(offset - bytesRead);
		} else {
			// Going backward needs a fresh stream from byte 0, followed by a skip to the target.
			openStream();
			skipBytes(offset);
		}

		// readPage starts at bytesRead, which now equals offset.
		page = readPage();
		cachePage(page);
		return page;
	}

	/**
	 * Scans the cache linearly and returns page.copy() of the page starting at offset rather than
	 * the cached object, or null when no page starts there.
	 */
	private TextPage findCachedPage( int offset ) {
		TextPage page = null;
		boolean found = false;
		for ( int i = 0; i < pageCache.size(); i++ ) {
			page = (TextPage)pageCache.elementAt(i);
			if ( page.offset==offset ) {
				found = true;
				break;
			}
		}
		if ( found )
			
			return page.copy();
		else
			return null;
	}
	
	private void cachePage( TextPage page ) {
		// When the cache is full, the cached page starting nearest after bytesRead is evicted
		// first. With cached offsets 0, 200, 400, 600 and 800 and bytesRead 400, the page at 600
		// goes, because the test is strictly greater. If no page lies beyond bytesRead, the lowest
		// offset is dropped.
		if ( pageCache.size()>=cacheLimit ) {
			int index = findNextCachedPage( bytesRead );
			if ( index<0 ) {
				index = findOldestPage();
				if ( index>=0 )
					pageCache.removeElementAt( index );
			} else {
				pageCache.removeElementAt( index );
			}
		}
		// Stores page.copy() rather than the object handed back to the caller.
		pageCache.addElement( page.copy() );
	}
	
	private int findOldestPage() {
		TextPage page;
		// Starts at Integer.MAX_VALUE so any offset is lower; returns -1 only for an empty cache.
		int offset = Integer.MAX_VALUE;
		int index = -1;
		
		for ( int i=0; i<pageCache.size(); i++ ) {
			page = (TextPage)pageCache.elementAt(i);
			if ( page.offset<offset ) {
				offset = page.offset;
				index = i;
			}
		}
		
		return index;
	}

	private int findNextCachedPage( int offset ) {
		TextPage page;
		// Finds the smallest offset strictly above the argument, or -1 when every cached page
		// starts at or before it.
		int nextOffset = Integer.MAX_VALUE;
		int index = -1;
		
		for ( int i=0; i<pageCache.size(); i++ ) {
			page = (TextPage)pageCache.elementAt(i);
			if ( page.offset>offset && page.offset<nextOffset ) {
				nextOffset = page.offset;
				index = i;
			}
		}
		
		return index;
	}
	/** 重新打开书籍并重置阅读状态 */
	public boolean reopen() {
		try {
			openStream();
		} catch (IOException e) {
			return false;
		}
		// History and cache are cleared only after the open succeeds, so a thrown open leaves both
		// as they were.
		positionStack.removeAllElements();
		pageCache.removeAllElements();
		// A placeholder page with offset 0 and size 0, so the first nextPage loads from the start
		// of the text.
		currentPage = new TextPage();
		currentPage.offset = 0;
		currentPage.size = 0;
		currentPage.text = Messages.getMessage(Messages.chapterErrorMessage);
		// Also returns false when the resource is not found, since openStream then leaves input
		// null.
		return (input != null);
	}

	private void openStream() throws IOException {
		if (input != null){
			input.close();
		}
		// getResourceAsStream returns null when no resource exists at resourcePath.
		InputStream inputStream = getClass().getResourceAsStream(resourcePath);
		// 如果流不能打开
		if ( inputStream == null ) {		
			input = null;
		} 
		else {
			input = new DataInputStream(inputStream);
		}
		endOfBook = false;
		// The new stream is at byte 0, so callers must skip to their target afterwards.
		bytesRead = 0;
	}

	private void skipBytes(int newOffset) throws IOException{
		int offset = newOffset;
		int tmp;
		while ( offset > 0 ) {
			// Skips in chunks of at most 2000 bytes, and loops because skip may skip fewer bytes
			// than asked. Where skip moves nothing, one byte is read, which throws EOFException at
			// the end of the text.
			if ( offset>2000 ) {
				tmp = 2000;
			} else {
				tmp = offset;
			}
			tmp = (int)input.skip( tmp );
			if ( tmp<=0 ) {
				input.readByte();
				tmp = 1;
			}
			offset -= tmp;
		}
		// Adds the requested count, which matches the stream position because the loop ends only
		// after that many bytes or an exception.
		bytesRead += newOffset;
	}
	
	
	/** 关闭阅读器 */
	public void close() 
    {
	    positionStack.removeAllElements();
		try {
			if ( input != null )
				input.close();
		}
        catch ( Exception e ) {}
	}
	/*********************************
	 *				
	 *		阅读页面文本
	 *
	 *********************************/
	 
	private TextPage readPage() throws IOException
	{
		boolean skipPage = false;
		TextPage page = new TextPage();
		// The page starts wherever the stream currently stands.
		page.offset = bytesRead;
		byte[] buf = new byte[ bufferLength ];

		int ofs = 0, col = 0, line = 0;
		int extension = 100;
		byte b, b2;
		int half = 0, width = 0;

		while ( line<linesPerPage )
        {
			// Checked once per line: a full buffer grows by 100 bytes before the next line, so 10
			// bytes becomes 110, and bufferLength keeps the new size for later pages.
			if ( ofs >= bufferLength ) {
				byte[] newBuf = new byte[bufferLength + extension];
				System.arraycopy( buf, 0, newBuf, 0, bufferLength );
				bufferLength += extension;
				buf = newBuf;
			}

			col = 0;
			skipPage = false;
			width = 0;
			half = 0;
			// The column limit is charsPerLine - 1. With charsPerLine 10 the loop reads while col
			// < 9, so a wide character at column 8 ends the line at 10.
			while ((ofs < bufferLength ) && (col < charsPerLine - 1)) {
				//读取一个UTF-16编码字符
				try {
					b = input.readByte();
					b2 = input.readByte();
				} catch( EOFException e ) {
					endOfBook = true;
					break;
				}
				// size grows before the CR check, so skipped characters still count toward the
				// page's byte span.
				page.size += 2;
				
				//跳过Windows平台中的CR/LF
				if ( b==0x0d && b2==0 )
					continue;
				buf[ofs++] = b;
				buf[ofs++] = b2;
				
				// Bytes arrive low byte first, so a zero second byte means a character below 256,
				// which takes one column; any other character takes two.
				if ( b2==0 )
					++col;
				else
					col += 2;
				if ( b==0x0a && b2==0 ) {
					// col == 1 means the line held only the line feed, so a blank line is not
					// counted toward linesPerPage.
					if ( col==1 ) {
						skipPage = true;
					}
					break;
				}
			}
			
			if ( !skipPage )
				++line;

			if ( endOfBook )
				break;
		}
		
		// Advances the position by every byte read, CR pairs included, keeping bytesRead equal to
		// the stream position.
		bytesRead += page.size;
		// Only the first ofs bytes are decoded, and skipped CR characters were never stored.
		page.text = Utf16Codec.decode( buf, ofs );
		
		if ( endOfBook )
			page.text += Messages.getMessage( Messages.endOfBookMessage );

		return page;
	}
	/** 搜索一个关键字 */
	public String search(String key, int from) 
	{
		// A null or empty key returns null at once.
		if (key == null || key.length() == 0)
			return null;

		String result = null;
		byte[] keyBytes = Utf16Codec.encode(key);
		byte[] buf = null;
		boolean match = false;

		try {
			// Search always reopens from the start, which resets bytesRead, so a later cache miss
			// in loadPageAt repositions from here.
			openStream();

			skipBytes(from + keyBytes.length);
			buf = readBytes(input, keyBytes.length);
			// Slides a key-length window forward one byte at a time. Reaching the end throws
			// EOFException, an IOException, so the method returns null.
			do {
				match = matches(keyBytes, buf);
				if (!match) {
					byte b = input.readByte();
					bytesRead++;
					shiftBuffer(b, buf);
				}
			} while (!match);

			if (match) {
				// bytesRead is the byte after the window, so bytesRead minus the key length is the
				// match start. seekTo rounds it down to even and clears history: a window ending
				// at 120 with a 4-byte key loads the page at 116.
				result = seekTo(bytesRead - keyBytes.length).text;
			}

		} catch (IOException e) {
			return result;
		}

		return result;
	}

	private void shiftBuffer(byte b, byte[] buf) 
	{
		// Drops buf[0] and appends b, keeping the window length fixed.
		for (int i = 1; i < buf.length; i++) {
			buf[i - 1] = buf[i];
		}
		buf[buf.length - 1] = b;
	}
	private byte[] readBytes( DataInputStream input, int count ) throws IOException, EOFException {
		byte[] buf = new byte[count];
		int i = 0;
		
		for ( i=0; i<count; i++ ) {
			// Each byte read advances bytesRead, and a short stream throws EOFException partway
			// through.
			buf[i] = input.readByte();
			++bytesRead;
		}
		
		return buf;
	}

	private boolean matches(byte[] str, byte[] buf) {
		boolean result = true;
		// Compares the first str.length bytes; buf has the same length here.
		for (int i = 0; i < str.length; i++) {
			if (str[i] != buf[i]) {
				result = false;
				break;
			}
		}

		return result;
	}

}
