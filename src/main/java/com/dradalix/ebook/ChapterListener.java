package com.dradalix.ebook;

/**
 * 监听章节事件
 */
public interface ChapterListener {
	/**
	 * Notified with a chapter once its title is entered.
	 */
	void onChapterEdited( Chapter chapter );
	/**
	 * Notified when a chapter is selected.
	 */
	void onChapterSelected( Chapter chapter );
}
