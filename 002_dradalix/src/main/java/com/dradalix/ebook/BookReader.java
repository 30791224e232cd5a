package com.dradalix.ebook;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Reads a book resource as two-byte characters. It keeps up to 7 earlier page offsets for going
 * back and up to 5 pages in a cache keyed by start offset.
 */
public class BookReader {
	public int pageLimit = 100; //每页字符数。
	private int charWidth = 0; //每个字符的宽度。
	private int charHeight; //由英文文本串宽度计算出的值。
	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM); //书籍的字体，使用等宽中号字体。
	public int scrollPosition = 0; //滚动条的位置。
	
	private String fileName; //书籍文件的资源路径。
	private String bookName; //书籍名字。
	private int fileSize; //书籍大小，单位为字节。
	private Stack history; //用堆栈保存页的历史记录，以便“返回上一页”时使用,最多保存最近7次页位置记录。
	private final int maxHistory = 7; //历史记录数量，这是最多返回上一页的次数。
	private Vector pageCache; //页数据缓存。以向量表方式保存,最多保存5个页数据。
	private final int cacheLimit = 5; //页缓存大小
	private DataInputStream input; //输入文件。
	private int streamPos; //流当前读取的位置。

	private PageData currentPage; //当前页数据。
	private boolean endOfStream; //是否结束。
	private int bufferSize; //数据缓冲区做为返回结果用的缓冲区。
	private int linesPerPage; //每页的行数。
	private int charsPerLine; //每行的字符数。

	/**
	 * charWidth comes out as half the average glyph width of the five-character sample. A 60-pixel
	 * sample gives 60 / 10 = 6.
	 */
	public BookReader(BookEntry book)
	{
		fileName = book.fileName;
		bookName = book.bookName;
		fileSize = book.fileSize;
		input = null;
		endOfStream = false;
		streamPos = 0;
		currentPage = null;
		history = new Stack();
		// One above the limit because nextPage pushes before trimming.
		history.ensureCapacity(maxHistory+1);
		pageCache = new Vector();
		pageCache.ensureCapacity(cacheLimit+1);

		//缺省的页面布局，可由setPageLayout()重新设定。
		bufferSize = 10;
		linesPerPage = 1;
		charsPerLine = 10;

		//用中文文本串的宽度除以10计算字符宽度。
		charWidth = font.stringWidth("作者是李华") / 10;
		//计算文本串“abcdefghij”的宽度，除以10再减1。
		charHeight = font.stringWidth("abcdefghij") / 10 - 1;
	}
	
	/**
	 * 设置书籍每页的布局。包括每页多少行，每行多少个字符，缓冲区大小以及每页的字符数。
	 * @param lines 每页的行数，用于阅读界面显示每页时确定行数。
	 * @param chars 每行的字符数，用于阅读界面显示每页时确定每行字符数。
	 * @param buffer 数据缓冲区做为返回结果用的缓冲区。
	 * @param limit 每页的字符数。
	 */
	public void setPageLayout(int lines, int chars, int buffer, int limit)
	{
		// Does not clear pageCache, so pages already cached keep the old layout until rewind.
		linesPerPage = lines; //每页的行数。
		charsPerLine = chars; //每行的字符数。
		// This is only a starting size. readPage adds 100 bytes whenever a page fills it, and the
		// larger size is kept for later pages.
		bufferSize = buffer; //数据缓冲区做为返回结果用的缓冲区。
		//每页最大字符数。
		pageLimit = limit;
	}

	/**
	 * 获取文件全称。
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * 获取书籍名字。
	 */
	public String getBookName()
	{
		return bookName;
	}

	/**
	 * 获取文件大小。
	 */
	public int getFileSize()
	{
		return fileSize; 
	}

	/**
	 * 获取当前显示页在流中起始位置。
	 */
	public int getCurrentOffset()
	{
		// currentPage is null until rewind, seekTo or a page turn has loaded one.
		return currentPage.start;
	}

	/**
	 * 流是否打开。
	 */
	public boolean isOpen()
	{
		return input!=null;
	}

	/**
	 * 是否读取到结束。
	 */
	public boolean isEndOfStream()
	{
		return endOfStream;
	}

	/**
	 * 向下翻页。
	 * @return 新的当前页,读取失败时返回null。
	 */
	public PageData nextPage()
	{
		// The new page loads before history changes, so a read failure leaves both history and the
		// current page as they were.
		try
		{
			//新的当前页就是原当前页的起始位置加上原当前页的长度。
			PageData tempPage = loadPageAt(currentPage.start + currentPage.length);
			//使用历史堆栈记录翻页前页数据位置。
			if(currentPage!= null && currentPage.text.length()>LocalizedStrings.getString(LocalizedStrings.END_OF_BOOK).length() )
			{
				// A page no longer than the end-of-book marker is not recorded, so going back
				// skips a page holding only that marker.
				history.push(new Integer(currentPage.start));
				//如果历史记录超过限制，将最前一条历史记录清除。
				while(history.size() > maxHistory)
				{
					history.removeElementAt(0);
				}
			}
			currentPage = tempPage;
		}
		catch(IOException e)
		{//读取出错则返回null。
			return null;
		}
		return currentPage;
	}

	/**
	 * 向上翻页。
	 * @return 新的当前页,读取失败时返回null。
	 */
	public PageData previousPage()
	{
		int pos;
		if(!history.empty())
		{//历史记录堆栈不为空说明最近翻页过。
			pos = ((Integer)history.pop()).intValue();
		}
		else
		{//否则从当前页起始位置回退一页的字节数(取偶数)作为起始偏移。
			// Rounding to even keeps the offset on a character boundary. For example, 7 lines of
			// 15 give 105, so the offset steps back 104 bytes.
			pos = currentPage.start -  2 * (linesPerPage * charsPerLine / 2);
			if(pos < 0)
			{//向前翻页已经到了书籍开头,只需将当前页起始偏移设置为文件开头。
				pos = 0;
			}
		}
		try
		{//用新计算的起始偏移加载当前页。
			currentPage = loadPageAt(pos);
		}
		catch(IOException e)
		{//读取出错则返回null。
			return null;
		}
		return currentPage;
	}

	/**
	 * 设定从指定位置读取数据。
	 * @param position 流读取的起始偏移位置。超出书籍范围时会被修正。
	 * @return 新的当前页,读取失败时返回null。
	 */
	public PageData seekTo(int position)
	{
		if(position < 0)
		{
			position = 0;
		}
		else if(position >= fileSize)
		{//起始位置应在当前文件范围之内。
			// This keeps the start on the last whole character. Position 1001 in a 1000-byte file
			// becomes 998.
			position = fileSize - 2;
		}

		//页数据起始位置总是偶数,因为每个字符由2个字节组成。
		position = (position>>1)<<1;
		// Clearing history makes previousPage fall back to the byte estimate.
		history.removeAllElements();

		try
		{//用新计算的起始偏移加载当前页。
			currentPage = loadPageAt(position);
		}
		catch(IOException e)
		{//读取出错则返回null。
			return null;
		}
		return currentPage;
	}

	/**
	 * 加载指定位置的页数据。如果缓存中有直接取缓存中一页数据,
	 * 如果缓存中没有,则读取文件并同时将读取的内容放入页缓存。
	 * @param position 流读取的起始偏移位置。
	 * @return PageData实例。
	 */
	private PageData loadPageAt(int position) throws IOException
	{
		//先在缓存中查找。
		PageData page = findCachedPage(position);
		// A cache hit leaves the stream where it was, so the next miss must reposition it.
		if(page != null)
		{//如果在缓存中,取缓存的数据项。
			return page;
		}

		if(input == null)
		{//如果流已经被关闭,则打开文件。
			openStream();
			skipBytes(position);
		}
		else if(position != streamPos)
		{//如果数据起始位置与流当前位置不一致则根据情况需要跳过或打开流重新跳过。
			if(position > streamPos)
			{//如果数据起始位置大于流当前位置则直接跳过指定字节即可。
				skipBytes((position - streamPos));
			}
			else 
			{//如果流当前位置超过新的位置则需要重新打开文件再跳过。
				// The stream cannot move backwards, so an earlier offset means reopening and
				// skipping from 0.
				openStream();
				skipBytes(position);
			}
		}
		//在缓存中没有,直接读取文件。
		page = readPage();
		cachePage(page);//将新读取的页放入页缓存。
		return page;
	}

	/**
	 * 在缓存中取指定页位置的页数据。
	 * @param position 需要查找的起始位置。
	 * @return 取到缓存的页数据的副本,没有则返回null。
	 */
	private PageData findCachedPage(int position)
	{
		PageData page = null;
		boolean found = false;
		for(int i = 0; i < pageCache.size(); i++)
		{
			page = (PageData)pageCache.elementAt(i);
			if(page.start == position)
			{//如果在缓存中找到返回指定的数据项。
				found = true;
				break;
			}
		}
		if(found)
		{
			return page.copy();
		}
		return null;
	}

	/**
	 *  将新读取的页放入页缓存。
	 *  @param page 新读取的页数据。
	 */
	private void cachePage(PageData page)
	{
		// Eviction runs before adding, so the cache never exceeds cacheLimit. With starts 0, 200,
		// 400, 600, 800 and streamPos 400, the page at 600 goes. With streamPos 900, the page at 0
		// goes.
		if(pageCache.size() >= cacheLimit)
		{//如果缓存满了,优先移除起始位置大于当前流位置的最近一页。
			int index = findNextCachedIndex(streamPos);
			if(index >= 0)
			{//如果找到下一页即删除之。
				pageCache.removeElementAt(index);
			}
			else
			{//否则移除起始位置最小的缓存页。
				index = findSmallestCachedIndex();
				if(index >= 0)
				{
					pageCache.removeElementAt(index);
				}
			}
		}
		pageCache.addElement(page.copy());
	}

	/**
	 * 在缓存中找到起始位置最小的页。
	 * @return 页缓存中起始位置最小页的下标,缓存为空时返回-1。
	 */
	private int findSmallestCachedIndex()
	{
		int index = -1;
		int smallestStart = Integer.MAX_VALUE;

		for(int i = 0; i < pageCache.size(); i++)
		{
			PageData page = (PageData)pageCache.elementAt(i);
			if(page.start < smallestStart)
			{//记录起始位置最小的页下标
				smallestStart = page.start;
				index = i;
			}
		}
		return index;
	}

	/**
	 * 在缓存中找到起始位置大于指定位置的页中起始位置最小的一页。
	 * @param position 流读取位置。
	 * @return 该页在页缓存中的下标,没有则返回-1。
	 */
	private int findNextCachedIndex(int position)
	{
		int index = -1;
		int smallestStart = Integer.MAX_VALUE;

		for(int i = 0; i < pageCache.size(); i++)
		{
			PageData page = (PageData)pageCache.elementAt(i);
			//只查找大于当前位置的且起始位置是所有大于当前位置中最小的页。
			//这样可以保证找到位置最接近流读取的位置的页。
			if(page.start > position && page.start < smallestStart)
			{
				smallestStart = page.start;
				index = i;
			}
		}
		return index;
	}

	/**
	 * 重置读取位置。
	 * @return true 重置成功,false 重置失败。
	 */
	public boolean rewind()
	{
		try
		{//将流读取位置指向开始处。
			openStream();
		}
		catch(IOException e)
		{
			return false; //重置失败。
		}
		history.removeAllElements();
		pageCache.removeAllElements();
		//重新定位到文件开头。
		currentPage = new PageData();
		currentPage.start = 0;
		currentPage.length = 0;
		currentPage.text = LocalizedStrings.getString(LocalizedStrings.CHAPTER_LOAD_ERROR);
		// Returns false when the resource is missing, because openStream then leaves input null.
		return (input != null);
	}

	/**
	 * 打开文件。
	 * @throws IOException 关闭原文件流出错时抛出。
	 */
	private void openStream() throws IOException
	{
		if(input!=null)
		{//如果文件流已经打开则先关闭文件流。
			input.close();
		}
		InputStream is = (getClass()).getResourceAsStream(fileName);
		if (is==null)
		{
			input = null;
		}
		else
		{
			input = new DataInputStream(is);
		}
		endOfStream = false;
		streamPos = 0;
	}

	/**
	 * 将流读取游标往前跳过指定的字节数。
	 * @param skip 将要跳过的字节数。
	 */
	private void skipBytes(int skip) throws IOException
	{
		int total = skip;
		while(total > 0)
		{
			//每次最多跳过2000字节。
			int read = total > 2000? 2000 : total;
			// skip may move fewer bytes than asked, so this repeats in steps of at most 2000.
			// Where it moves nothing, one byte is read, which throws EOFException at the end.
			read = (int)input.skip(read);
			if (read <= 0) {
				input.readByte();
				read = 1;
			}
			total -= read;
		}
		streamPos+=skip;
	}

	public void close()
	{
		history.removeAllElements();

		try
		{
			if(this.input!=null)
			{
				this.input.close();
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * 从文件流中读取一页数据。
	 * @return 读取到的页数据。该数据不包含\r字符。
	 * @throws IOException 读取出错时抛出。
	 */
	private PageData readPage() throws IOException
	{
		PageData dat = new PageData();
		// The page starts wherever the stream is, so callers position it first.
		dat.start = streamPos;
		byte data[] = new byte[bufferSize];
		int datalen = 0;
		byte b1, b2;
		int chars;
		//只有一个换行符的空行不计入行数。
		boolean skipBlankLine;
		
		int tempCount = 100; //缓冲区每次扩充的字节数
		int tempLen = 0;
		byte[] tempData = null;

		for(int i=0; i<linesPerPage; )
		{//读满整页的数据。
			// The buffer grows only between lines. A line cut short by a full buffer ends early,
			// and the next pass enlarges the buffer.
			if(datalen >= bufferSize)
			{
				tempLen = bufferSize + tempCount;
				tempData = new byte[tempLen];
				System.arraycopy(data, 0, tempData, 0, bufferSize);
				bufferSize = tempLen;
				data = tempData;
			}
			chars = 0;
			skipBlankLine = false;
			// A pair with a nonzero second byte counts two columns. With charsPerLine 10, a line
			// ends after 9 single-column characters or 5 double-column ones.
			while(datalen < bufferSize && chars < charsPerLine-1)
			{//读满一行数据。
				//每个字符由2个字节组成,第二个字节不为0时按两个字符宽度计算。
				try
				{
					b1 = input.readByte();
					b2 = input.readByte();
					// Skipped \r pairs are counted too, so start + length is the next page's
					// offset.
					dat.length += 2;
					//忽略\r。
					if(b1 == '\r' && b2 == 0)
					{
						continue;
					}
					//否则添加到数据区中。
					data[datalen++] = b1;
					data[datalen++] = b2;
					chars++;
					if(b2 != 0)
					{
						chars++;
					}
					if(b1=='\n' && b2==0)
					{//如果读到换行则结束该行。
						if(chars == 1)
						{//这里判断该行是否为空行(只有一个字符\n)。
							skipBlankLine = true;
						}
						break;
					}
				}
				catch(EOFException e)
				{//到文件最末尾
					endOfStream = true;
					break;
				}
			}
			// A line holding only a newline does not count toward linesPerPage.
			if(!skipBlankLine)
			{//空行不算一行。
				i++;
			}
			if(endOfStream)
			{//如果结束退出读取循环。
				break;
			}
		}
		//设置文件读取位置。
		streamPos += dat.length;
		dat.text = TextConverter.bytesToString(data,datalen);
		if(endOfStream)
		{//如果已经读完,则显示提示。
			dat.text = (new StringBuffer()).append(dat.text).append(LocalizedStrings.getString(LocalizedStrings.END_OF_BOOK)).toString();
		}
		return dat;
	}

	/**
	 * 从指定位置开始搜索文字。
	 * @param text 要搜索的字符串。
	 * @param pos 搜索文字开始的位置。
	 * @return 如果找到返回匹配位置所在页的文字。不能找到则返回null。
	 */
	public String searchFrom(String text, int pos)
	{
		if(text == null || text.length()==0 )
		{
			return null;
		}
		String result = null;
		byte[] search;

		boolean found;
		int bytesMatched;
		search = TextConverter.stringToBytes(text);
		DataInputStream is = null;

		try 
		{
			openStream();
			// The first window starts at pos plus the search length, so a match beginning at pos,
			// such as the page just found, is not reported again.
			skipBytes(pos + search.length);
			bytesMatched = 0;
			byte cmp[] = readBytes(input, search.length);

			// The window slides one byte at a time, so a match may start at an odd offset that
			// seekTo rounds down. With no match, the EOFException leads to null.
			while( !(found=bytesEqual(search, cmp)) )
			{
				byte b = input.readByte();
				//删除窗口的第一个字节,挪数组,再把新读取的字节放到末尾。
				shiftIntoWindow(b, cmp);
				//游标增加。
				streamPos++;
			}
			if(found)
			{//在刚好搜索到的位置上,向前移动查找字符串长度,即为搜索字符串在原数据中开始位置。
				result = seekTo(streamPos - search.length).text;
			}
		}
		catch(IOException e)
		{
		}
		return result;
	}

	/**
	 * 左移到窗口中。
	 * 删除窗口的第一个字节，并把新字节放到末尾。
	 * @param b 下一个字节。
	 * @param buf 需要删除第一个字节的窗口。
	 */
	private void shiftIntoWindow(byte b, byte[] buf)
	{
		for(int i=1; i< buf.length; i++)
		{
			buf[i-1] = buf[i];
		}
		buf[buf.length-1] = b;
	}

	/**
	 * 从流中取指定位数的数据。
	 * @param is 字节流。
	 * @param len 字节数量。
	 * @return 取回的数据。
	 * @throws IOException 读取出错时抛出。
	 */
	private byte[] readBytes(DataInputStream is, int len) throws IOException, EOFException
	{
		byte buf[] = new byte[len];
		for(int i=0; i<len; i++)
		{
			buf[i] = is.readByte();
			streamPos++;
		}
		return buf;
	}

	/**
	 * 比较两个字节数组是否相同。
	 * @param b1 字节数组1数据样本。
	 * @param b2 字节数组2数据样本。
	 * @return true 两个数据相同,false 两个数据不同。
	 */
	private boolean bytesEqual(byte[] b1, byte[] b2)
	{
		boolean result = true;
		for(int i=0; i<b1.length; i++)
		{
			if(b1[i] != b2[i])
			{
				result = false;
				break;
			}
		}
		return result;
	}
}
