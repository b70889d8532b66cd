/*
 * Holds the regular expressions used to split a listing page into joke blocks and to extract each
 * joke's text, picture, tags, comment link and author. getIns lazily builds one shared instance.
 * On first use it downloads an XML rule file via Qiushibaike.httpGet and overrides each field
 * whose tag name appears in it; absent fields keep the defaults written here. If anything in the
 * fetch or parse throws, a fresh all-defaults instance is returned. The downloaded stream is
 * closed in every case.
 */
package com.daldevio.gather;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 首页规则
 */
public class QiuShiContentRule {
	private static QiuShiContentRule rule = null;
	static String contentRuleUrl = "http://rules.example/conrule.xml";
	/**
	 * Group 1 captures one joke block, from just after the opening div's class attribute to the
	 * shadow div. The other patterns match pieces found inside such a block.
	 */
	private String today_list = "<div class=\"block untagged\"(.*?)<div class=\"shadow\">";// 匹配列表的正则表达式
	private String today_content = "<div class=\"content\" title=\".*?\">(.*?)</div>";// 匹配笑话内容的正则表达式
	/**
	 * Works in two stages with today_picUrl. On <div class="thumb"><img src="a.jpg"></div>, group
	 * 1 here is <img src="a.jpg">, and today_picUrl applied to that text gives a.jpg.
	 */
	private String today_picUrlHtml = "<div class=\"thumb\">(.*?)</div>";// 匹配图片的正则表达式
	private String today_picUrl = "<img src=\"(.*?)\"";// 匹配图片的正则表达式
	private String today_tag = "<div class=\"tags\">(.*?)</div>";// 匹配标签的正则表达式
	/**
	 * Same two-stage scheme as the picture patterns. On <li class="comment"><a href="/article/5">3
	 * comments</a></li>, group 1 is the anchor tag. today_comment then gives "3 comments" and
	 * today_commentUrl gives /article/5.
	 */
	private String today_commentHtml = "<li class=\"comment\">(.*?)</li>";// 匹配评论的正则表达式
	private String today_comment = "<a.*?>(.*?)</a>";// 匹配评论的正则表达式
	private String today_commentUrl = "<a href=\"(.*?)\"";// 匹配评论的正则表达式
	private String today_author = "<div class=\"author\">(.*?)</div>";// 匹配笑话作者的正则表达式

	private QiuShiContentRule() {
	}

	public static QiuShiContentRule getIns() {
		if (rule == null) {
			rule = parse();
		}
		return rule;
	}

	private static QiuShiContentRule parse() {
		XmlPullParser xmlParser = Xml.newPullParser();
		InputStream is = null;
		try {
			is = Qiushibaike.httpGet(contentRuleUrl);
			xmlParser.setInput(is, UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName returns null for non-tag events, so tag is only dereferenced in the
				// START_TAG branch.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Seeing the root element creates the instance that later child tags fill.
					// When the root is absent, nothing is set and parse returns null, so the next
					// getIns call downloads again.
					if (tag.equalsIgnoreCase("QiuShiContentRule")) {
						rule = new QiuShiContentRule();
					} else if (rule != null) {
						if (tag.equalsIgnoreCase("today_list")) {
							rule.setToday_list(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("today_content")) {
							rule.setToday_content(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("today_picUrlHtml")) {
							rule.setToday_picUrlHtml(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("today_picUrl")) {
							rule.setToday_picUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("today_tag")) {
							rule.setToday_tag(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("today_commentHtml")) {
							rule.setToday_commentHtml(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("today_comment")) {
							rule.setToday_comment(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("today_commentUrl")) {
							rule.setToday_commentUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("today_author")) {
							rule.setToday_author(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			// Values already parsed are dropped; the caller gets every default pattern.
			rule = new QiuShiContentRule();
		} finally {
			// Runs after both success and failure, so the connection stream is not left open. A
			// close error is only printed.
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

	public String getToday_list() {
		return today_list;
	}

	public void setToday_list(String today_list) {
		this.today_list = today_list;
	}

	public String getToday_content() {
		return today_content;
	}

	public void setToday_content(String today_content) {
		this.today_content = today_content;
	}

	public String getToday_picUrlHtml() {
		return today_picUrlHtml;
	}

	public void setToday_picUrlHtml(String today_picUrlHtml) {
		this.today_picUrlHtml = today_picUrlHtml;
	}

	public String getToday_picUrl() {
		return today_picUrl;
	}

	public void setToday_picUrl(String today_picUrl) {
		this.today_picUrl = today_picUrl;
	}

	public String getToday_tag() {
		return today_tag;
	}

	public void setToday_tag(String today_tag) {
		this.today_tag = today_tag;
	}

	public String getToday_commentHtml() {
		return today_commentHtml;
	}

	public void setToday_commentHtml(String today_commentHtml) {
		this.today_commentHtml = today_commentHtml;
	}

	public String getToday_comment() {
		return today_comment;
	}

	public void setToday_comment(String today_comment) {
		this.today_comment = today_comment;
	}

	public String getToday_commentUrl() {
		return today_commentUrl;
	}

	public void setToday_commentUrl(String today_commentUrl) {
		this.today_commentUrl = today_commentUrl;
	}

	public String getToday_author() {
		return today_author;
	}

	public void setToday_author(String today_author) {
		this.today_author = today_author;
	}

}
