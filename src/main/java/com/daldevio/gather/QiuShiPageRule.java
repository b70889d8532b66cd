/*
 * Holds the patterns for finding the next-page link in a listing page, plus the URL of the first
 * page to load. The code follows the same scheme as the other rule classes. getIns lazily builds
 * one shared instance, filling it from a downloaded XML rule file when that works. Tags that match
 * a field name override it, and defaults remain for the rest. Any exception during the fetch or
 * parse yields an all-defaults instance instead, and the input stream is closed either way.
 */
package com.daldevio.gather;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 静态模板规则（用于网络没有更新到，使用本地模板）
 * 
 */

public class QiuShiPageRule {

	private static QiuShiPageRule rule = null;
	static String pageRuleUrl = "http://rules.example/pagerule.xml";
	/**
	 * Two stages: on <a class="next" href="/hot/page/2">下一页</a>, group 1 here is
	 * href="/hot/page/2">. today_nextPage then extracts /hot/page/2 from that text.
	 */
	private String today_nextPageHtml = "<a class=\"next\"(.*?)下一页</a>";// 获取拿到下一页的相关信息
	private String today_nextPage = "href=\"(.*?)\"";// 获取下一页的相关信息
	/**
	 * Stays at this default unless the XML supplies a firstPage element.
	 */
	private String firstPage = "http://www.qiushibaike.com/hot/page/1";

	private QiuShiPageRule() {
	}

	public static QiuShiPageRule getIns() {
		if (null == rule) {
			rule = parse();
		}
		return rule;
	}

	private static QiuShiPageRule parse() {
		XmlPullParser xmlParser = Xml.newPullParser();
		InputStream is = null;
		try {
			is = Qiushibaike.httpGet(pageRuleUrl);
			xmlParser.setInput(is, UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Child tags are ignored until the root creates the instance. A document
					// without this root makes parse return null.
					if (tag.equalsIgnoreCase("QiuShiPageRule")) {
						rule = new QiuShiPageRule();
					} else if (rule != null) {
						if (tag.equalsIgnoreCase("today_nextPageHtml")) {
							rule.setToday_nextPageHtml(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("today_nextPage")) {
							rule.setToday_nextPage(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("firstPage")) {
							rule.setFirstPage(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			rule = new QiuShiPageRule();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rule;
	}

	public static final String UTF8 = "UTF-8";

	public String getToday_nextPageHtml() {
		return today_nextPageHtml;
	}

	public void setToday_nextPageHtml(String today_nextPageHtml) {
		this.today_nextPageHtml = today_nextPageHtml;
	}

	public String getToday_nextPage() {
		return today_nextPage;
	}

	public void setToday_nextPage(String today_nextPage) {
		this.today_nextPage = today_nextPage;
	}

	public String getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(String firstPage) {
		this.firstPage = firstPage;
	}

}
