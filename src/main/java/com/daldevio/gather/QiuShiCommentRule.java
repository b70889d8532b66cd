/*
 * Holds four regular expressions for pulling comments out of page HTML: one for each comment
 * block, and one each for the user name, the comment body and the floor number. getIns builds a
 * single shared instance on first use. It downloads an XML rule file through Qiushibaike.httpGet,
 * and each element whose tag matches a field name replaces that field's pattern. Fields not named
 * in the XML keep their defaults. If anything in the fetch or parse throws, an instance with every
 * default pattern is used instead.
 */
package com.daldevio.gather;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * 评论规则
 */
public class QiuShiCommentRule {
	private static QiuShiCommentRule rule = null;
	static String commentRuleUrl = "http://rules.example/rule.xml";
	/**
	 * Group 1 holds the text after "comment-" up to the report div, one match per comment. The
	 * name, body and floor patterns match tags that appear inside such a block.
	 */
	private String c_list = "<div id=\"comment-(.*?)<div class=\"report\">";
	private String c_name = "<a href.*?>(.*?)</a>";// 以下匹配网友的用户名
	private String c_comment = "<span class=\"body\">(.*?)</span>";// 以下匹配网友的评论内容
	/**
	 * On the text floor-12"> group 1 is 12.
	 */
	private String c_floor = "floor-(.*?)\">";// 以下匹配评论内容的楼层

	private QiuShiCommentRule() {
	}

	public static QiuShiCommentRule getIns() {
		if (rule == null) {
			rule = parse();
		}
		return rule;
	}

	private static QiuShiCommentRule parse() {
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(Qiushibaike.httpGet(commentRuleUrl), UTF8);
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// Child tags are applied only after the root element has created the instance.
					// If the XML has no such root, parse returns null, so getIns tries the
					// download again on its next call.
					if (tag.equalsIgnoreCase("QiuShiCommentRule")) {
						rule = new QiuShiCommentRule();
					} else if (rule != null) {
						if (tag.equalsIgnoreCase("c_list")) {
							rule.setC_list(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("c_name")) {
							rule.setC_name(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("c_comment")) {
							rule.setC_comment(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("c_floor")) {
							rule.setC_floor(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			// Any failure discards values already read and falls back to all built-in defaults.
			rule = new QiuShiCommentRule();
		}
		return rule;
	}

	public static final String UTF8 = "UTF-8";

	public String getC_list() {
		return c_list;
	}

	public void setC_list(String c_list) {
		this.c_list = c_list;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getC_comment() {
		return c_comment;
	}

	public void setC_comment(String c_comment) {
		this.c_comment = c_comment;
	}

	public String getC_floor() {
		return c_floor;
	}

	public void setC_floor(String c_floor) {
		this.c_floor = c_floor;
	}
}
