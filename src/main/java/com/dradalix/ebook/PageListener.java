/*
 * Callback through which a listener learns the number of the page now shown.
 */
package com.dradalix.ebook;

/*
 * 监听翻页
 */
public interface PageListener {
	void onPageChanged( int pageNumber );
}
