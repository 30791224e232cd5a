/*
 * Localized interface strings are held in one flat array with three entries per message id.
 * getMessage picks one by computing id * 3 plus the shared static languageOffset. The ids are
 * consecutive ints starting at 0, and both chains of constants begin at 0, so each name in the
 * first chain equals its counterpart in the second; readLabel and readAltLabel are both 2, for
 * example. setLanguage changes the offset for every caller at once, since it is static state. The
 * order of table groups must follow the id chain: adding a constant without adding three strings
 * at the matching place shifts every later message.
 */
package com.dradalix.ebook;

public class Messages {

	//程序版本号
	private static final String versionNumber = "1.3.6";
	
	/** 声明 */
	public static final int disclaimerHeader = 0;
	/** 章节错误消息 */
	public static final int chapterErrorMessage = disclaimerHeader + 1;
	/** 阅读标签 */
	public static final int readLabel = chapterErrorMessage + 1;
	/** 返回标签 */
	public static final int backLabel = readLabel + 1;	
	/** 当前语言在消息表中的偏移(0-2) */
	private static int languageOffset = 0;
	
	/** 声明 */
	public static final int headerAltLabel = 0;
	/** 章节错误消息 */
	public static final int chapterErrorAltMessage = headerAltLabel + 1;
	/** 阅读标签 */
	public static final int readAltLabel = chapterErrorAltMessage + 1;
	/** 返回标签 */
	public static final int backAltLabel = readAltLabel + 1;
	/** 打开失败标题 */
	public static final int openFailedMessage = backAltLabel + 1;
	/** 书签列表标题 */
	public static final int bookmarkListTitle = openFailedMessage + 1;	
	/** 跳转到该书签标题 */
	public static final int goToBookmarkLabel = bookmarkListTitle + 1;
	/** 删除标题 */
	public static final int deleteLabel = goToBookmarkLabel + 1;
	/** 删除全部标题 */
	public static final int removeAllLabel = deleteLabel + 1;
	/** 下页标签 */
	public static final int nextPageLabel = removeAllLabel + 1;
	/** 上页标签 */
	public static final int previousPageLabel = nextPageLabel + 1;
	/** 开始位置标签 */
	public static final int goHomeLabel = previousPageLabel + 1;
	/** 加入书签标题 */
	public static final int addBookmarkLabel = goHomeLabel + 1;
	/** 搜索文字 */
	public static final int searchTextLabel = addBookmarkLabel + 1;	
	/** 无效页消息 */
	public static final int invalidPageMessage = searchTextLabel + 1;	
	/** 显示在本书结束处 */
	public static final int endOfBookMessage = invalidPageMessage + 1;
	/** 看书 */
	public static final int viewBookLabel = endOfBookMessage + 1;
	/** 退出 */
	public static final int exitLabel = viewBookLabel + 1;
	/** 密码保护 */
	public static final int passwordProtectLabel = exitLabel + 1;

	/** 新增书签 */
	public static final int newBookmarkLabel = passwordProtectLabel + 1;
	/** 书签位置 */
	public static final int bookmarkPositionLabel = newBookmarkLabel + 1;	
	/** 书签标题 */
	public static final int bookmarkTitleLabel = bookmarkPositionLabel + 1;
	/** 确定 */
	public static final int okLabel = bookmarkTitleLabel + 1;	
	/** 取消 */
	public static final int cancelLabel = okLabel + 1;
	/** 书签 */	
	public static final int bookmarkLabel = cancelLabel + 1;
	/** 获得搜索结果标题 */
	public static final int searchResultLabel = bookmarkLabel + 1;
	/** 搜索标题 */
	public static final int searchLabel = searchResultLabel + 1;	
	/** 书籍无效,无法搜索 */
	public static final int bookInvalidForSearchMessage = searchLabel + 1;
	/** 当搜索项未找到 */
	public static final int notFoundMessage = bookInvalidForSearchMessage + 1;		
	/** 请输入搜索字符串 */
	public static final int enterSearchTextMessage = notFoundMessage + 1;
	/** 输入密码无效信息 */
	public static final int passwordInvalidMessage = enterSearchTextMessage + 1;
	/** 用户提示-请牢记密码 */
	public static final int rememberPasswordWarning = passwordInvalidMessage + 1;
	/** 已经打开密码保护 */
	public static final int protectionEnabledMessage = rememberPasswordWarning + 1;
	/** 新密码无效 */
	public static final int newPasswordInvalidMessage = protectionEnabledMessage + 1;
	/** 修改新密码成功 */
	public static final int passwordChangedMessage = newPasswordInvalidMessage + 1;
	/** 密码错误,验证失败 */
	public static final int passwordWrongMessage = passwordChangedMessage + 1;
	/** 已关闭密码保护 */
	public static final int protectionDisabledMessage = passwordWrongMessage + 1;
	/** 密码错误,未能关闭密码保护 */
	public static final int disableFailedMessage = protectionDisabledMessage + 1;
	/** 请输入新密码打开密码保护 */
	public static final int enterNewPasswordPrompt = disableFailedMessage + 1;
	/** 用户验证 */
	public static final int userVerificationLabel = enterNewPasswordPrompt + 1;
	/** 请输入密码(初始为空) */
	public static final int enterPasswordPrompt = userVerificationLabel + 1;
	/** 同时修改密码 */
	public static final int modifyPasswordLabel = enterPasswordPrompt + 1;
	/** 新密码 */
	public static final int newPasswordLabel = modifyPasswordLabel + 1; 
	/** 确认新密码 */
	public static final int confirmNewPasswordLabel = newPasswordLabel + 1;	 
	/** 关闭密码保护 */	
	public static final int disableProtectionLabel = confirmNewPasswordLabel + 1;
	
	// 每条消息依次为简体中文、繁体中文、英文
	private static final String[] messageTable = {
		"______________"+
			"\nM版电子书"+
			"\nv 1.2"+
			"\n程序作者:xiaolan"+
			"\n声明:"+
			"\n1.本程序是用J2ME电子书制作工具EbookPK自动生成的,书籍非本程序作者提供,内容与程序作者无关!"+
			"\n2.该程序只能用于私人目的,严禁商用!",
		"______________"+
			"\n電子書閱讀程式"+
			"\n版本:1.0.0"+
			"\n程式作者:xiaolan"+
			"\nauthor@mail.example"+
			"\nhttp://ebook.example"+
			"\n移動QQ:10000000"+
			"\n______________"+
			"\n聲明:"+
			"\n1.本程式是用J2ME電子書製作程式eBook自動生成的,書籍非本程式作者提供,內容與程式作者無關!"+
			"\n2.該程式只能用於私人目的,嚴禁商用!",
		"______________"+
			"\neBook V1.0.0"+
			"\nAuthor:xiaolan"+
			"\nauthor@mail.example"+
			"\nhttp://ebook.example"+
			"\nMobile QQ:10000000"+
			"\n______________"+
			"\nDECLARATION:"+
			"\n1.This program was generated by [eBook Maker] and this book's content was NOT offered by program author!"+
			"\n2.This program may ONLY be used privately,NOT for business!",

		"<错误:不能打开此章节!>",
		"<錯誤:不能打開此章節!>",
		"<Fail to open the chapter!>",

		"阅读",
		"閱讀",
		"Read",

		"返回",
		"返回",
		"Back",

		"无法打开:",
		"無法打開:",
		"Fail to open:",

		"书签列表",
		"書簽列表",
		"Bookmark List",

		"跳到该书签",
		"跳到該書簽",
		"Go",

		"删除",
		"刪除",
		"Remove",

		"全部删除",
		"全部刪除",
		"Remove all",

		"下页",
		"下頁",
		"Next",

		"上页",
		"上頁",
		"Previous",

		"开始位置",
		"開始位置",
		"Go home",

		"加入书签",
		"加入書簽",
		"New bookmark",

		"搜索文字",
		"搜索文字",
		"Search text",

		"<该页无效>",
		"<該頁無效>",
		"<Invalid Page>",

		"\n<本书结束>\n",
		"\n<本書結束>\n",
		"\n<END>\n",

		"看书",
		"看書",
		"Go",

		"退出",
		"退出",
		"Exit",

		"密码保护",
		"密碼保護",
		"Protect",

		"新增书签",
		"新增書簽",
		"New Bookmark",

		"书签位置:",
		"書簽位置:",
		"Position:",

		"书签标题:",
		"書簽標題:",
		"Title:",

		"确定",
		"確定",
		"Ok",

		"取消",
		"取消",
		"Cancel",

		"书签",
		"書簽",
		"Bookmark",

		"搜索结果:",
		"搜索結果:",
		"Result:",

		"搜索",
		"搜索",
		"Search",

		"书籍无效!无法搜索!",
		"書籍無效!無法搜索!",
		"Book is invalid for searching!",

		"未找到!",
		"未找到!",
		"Not found!",

		"请输入要搜索的文字!",
		"請輸入要搜索的文字!",
		"Please enter text for searching!",

		"密码无效!请重新输入:",
		"密碼無效!請重新輸入:",
		"Password incorrect! Reenter please:",

		"请牢记密码,否则不能使用该软件!\n如果不慎忘记,请删除此软件并重新安装,以便清除密码。",
		"請牢記密碼,否則不能使用該軟體!\n如果不慎忘記,請刪除此軟體並重新安裝,以便清除密碼。",
		"Do not forget the password please, otherwise, you can NOT using the program anyway!\nYou must remove the program and reinstall it to clear the password if you have forgot the password!",

		"已经打开密码保护!",
		"已經打開密碼保護!",
		"Protection by password is now enabled!",

		"新密码无效!未更改原密码",
		"新密碼無效!未更改原密碼",
		"The new password is invalid and old password is not modified!",

		"修改新密码成功!",
		"修改新密碼成功!",
		"The Password has been modified successfully!",

		"密码错误,验证失败!\n如果忘记密码,必须删除此软件后再重新安装!",
		"密碼錯誤,驗證失敗!\n如果忘記密碼,必須刪除此軟體後再重新安裝!",
		"The password is incorrect!\nIf you have fogot the correct password, you must remove this program and reinstall again!",

		"已关闭密码保护!",
		"已關閉密碼保護!",
		"Protection by password is now disabled!",

		"密码错误,未能关闭密码保护!",
		"密碼錯誤,未能關閉密碼保護!",
		"The password is incorrect,protection is not disabled!",

		"请输入新密码,以便打开密码保护：",
		"請輸入新密碼,以便打開密碼保護：",
		"Please enter new password to enable protection:",

		"用户验证：",
		"用戶驗證：",
		"User verification:",

		"请输入密码:(初始为空)",
		"請輸入密碼:(初始為空)",
		"Please enter password:(it's empty first time)",

		"同时修改密码",
		"同時修改密碼",
		"And modify password",

		"新密码:",
		"新密碼:",
		"New password:",

		"确认新密码:",
		"確認新密碼:",
		"New password again:",

		"关闭密码保护",
		"關閉密碼保護",
		"Disable Protection"
	};
	
	/**
	 * The stored value is the column added in getMessage, so 0, 1 and 2 select the first, second
	 * or third string of each group.
	 */
	public static void setLanguage(int language) {
		if (languageOffset >= 0 && languageOffset < 3) {
			languageOffset = language;
		}
	}

	/**
	 * Returns the current position within each three-string group.
	 */
	public static int getLanguage() {
		return languageOffset;
	}

	/**
	 * As a worked case, endOfBookMessage is id 15 through the second chain, so with languageOffset
	 * 2 the entry read is 15 * 3 + 2 = 47, the English end-of-book text that BookReader appends
	 * and compares against.
	 */
	public static String getMessage( int id ) {
		// The table has 45 groups of three, so ids 0 to 44 resolve, while negative ids and ids of
		// 45 or more get a single space instead of an exception.
		if( id < 0 || id * 3 >= messageTable.length )	{
			return " ";
		}
		// id * 3 is the first entry of the group, and languageOffset picks the entry within it.
		return messageTable[ id * 3+languageOffset ];
	}		
}
