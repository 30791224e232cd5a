package com.dradalix.ebook;

/**
 * 监听章节事件
 */
public interface ChapterListener {
	/**
	 * Notified once a chapter has loaded.
	 */
	void onChapterLoaded( Chapter chapter );
	/**
	 * Notified when a chapter is selected.
	 */
	void onChapterSelected( Chapter chapter );
}
