/*
 * Holds the regular expressions for scraping a listing page (entry blocks, text, pictures, tags,
 * comment counts and links, authors, next-page link) and a comment page (blocks, names, text,
 * floor numbers), along with a first-page URL. The field initialisers provide defaults. parse()
 * builds an instance from an XML document fetched from contentRuleUrl, reading one text value per
 * tag inside each QBRuleDesc element. If loading or reading fails at any point, it returns an
 * instance holding only the defaults. The getters and setters just read and write the fields.
 */
package com.daldevio.gather;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QBRuleDesc {
	
	//默认的内容抓取规则
	public static String contentRuleUrl = "http://qiushi.b0.upaiyun.com/QBRuleDesc.xml";

	//********************************内容部分***************************************//
	private String today_list = "<div class=\"article block untagged mb15\" id='qiushi_tag_.*?'>(.*?)<ul class=\"clearfix\">";
	/**
	 * Applied to a single entry fragment; the text runs up to the first HTML comment marker.
	 */
	private String today_content = "<div class=\"content\">(.*?)<!--.*?-->";
	/**
	 * Works in two stages: this isolates the thumbnail block, and today_picUrl then takes the src
	 * out of it.
	 */
	private String today_picUrlHtml = "<div class=\"thumb\">(.*?)</div>";
	private String today_picUrl = "<img src=\"(.*?)\"";	
	private String today_tag = "<div class=\"tags\">(.*?)</div>";
	/**
	 * Same two-stage scheme: this isolates the comment link span, and today_comment and
	 * today_commentUrl then take the count and the href from it.
	 */
	private String today_commentHtml = "<span class=\"dash\">(.*?)</a>";
	private String today_comment = "<i class=\"number\">(.*?)</i>";
	private String today_commentUrl = "<a href=\"(.*?)\"";
	private String today_author = "<div class=\"author clearfix\">(.*?)</div>";
	/**
	 * Isolates the pager between the current page and the other page numbers; today_nextPage then
	 * takes the first href in it.
	 */
	private String today_nextPageHtml = "<span class=\"current\" >(.*?)<span class=\"page-numbers\">";
	private String today_nextPage = "href=\"(.*?)\"";

	// 首页，默认地址
	private String firstPage = "http://www.qiushibaike.com/hot/page/1";

	
	//评论部分
	//********************************评论部分***********************************
	private String c_list = "<div id=\"comment-.*?\" class=\"comment-block clearfix(.*?)<div class=\"report\">";
	private String c_name = "<div class=\"replay\">(.*?)</a>";
	private String c_comment = "<span class=\"body\">(.*?)</span>";
	/**
	 * Captures the text from "floor-" up to the next quote followed by ">".
	 */
	private String c_floor = "floor-(.*?)\">";
	

	/**********************内容部分规则 start**********************************************************/
	
	public String getToday_list() {
		return today_list;
	}



	/**
	 * The setters here store whatever they are given, null included, and do not check that the
	 * pattern compiles.
	 */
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

	/**********************内容部分规则 end**********************************************************/
	
	/**
     * 解析内容抓取规则
     * 
     * @return
     */
    public static QBRuleDesc parse() {
    	// Starts from the defaults; the setters below only run when a qualifying element is found.
    	QBRuleDesc rule = new QBRuleDesc();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 禁止解析外部实体
            dbf.setExpandEntityReferences(false);
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();

            // The string is taken as a URI, so this step fetches the rules over the network each
            // time parse is called.
            Document document = db.parse(contentRuleUrl);
            NodeList list = document.getElementsByTagName("QBRuleDesc");
            // Each element whose today_list is non-empty overwrites every rule, so the last such
            // element wins.
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                
                
                // If any tag is missing or empty, item(0) or getFirstChild() is null, the chain
                // throws, and the catch below throws away everything read so far.
                String today_list = element.getElementsByTagName("today_list").item(0).getFirstChild().getNodeValue();
                String today_content = element.getElementsByTagName("today_content").item(0).getFirstChild().getNodeValue();
                String today_picUrlHtml = element.getElementsByTagName("today_picUrlHtml").item(0).getFirstChild().getNodeValue();
                String today_picUrl = element.getElementsByTagName("today_picUrl").item(0).getFirstChild().getNodeValue();
                String today_tag = element.getElementsByTagName("today_tag").item(0).getFirstChild().getNodeValue();
                String today_commentHtml = element.getElementsByTagName("today_commentHtml").item(0).getFirstChild().getNodeValue();
                String today_comment = element.getElementsByTagName("today_comment").item(0).getFirstChild().getNodeValue();
                String today_commentUrl = element.getElementsByTagName("today_commentUrl").item(0).getFirstChild().getNodeValue();
                String today_author = element.getElementsByTagName("today_author").item(0).getFirstChild().getNodeValue();
                String today_nextPageHtml = element.getElementsByTagName("today_nextPageHtml").item(0).getFirstChild().getNodeValue();
                String today_nextPage = element.getElementsByTagName("today_nextPage").item(0).getFirstChild().getNodeValue();
                
                String firstPage = element.getElementsByTagName("firstPage").item(0).getFirstChild().getNodeValue();
                
                String c_list = element.getElementsByTagName("c_list").item(0).getFirstChild().getNodeValue();
                String c_name = element.getElementsByTagName("c_name").item(0).getFirstChild().getNodeValue();
                String c_comment = element.getElementsByTagName("c_comment").item(0).getFirstChild().getNodeValue();
                String c_floor = element.getElementsByTagName("c_floor").item(0).getFirstChild().getNodeValue();    
                
                
                // Only today_list is checked; the other values are copied as read, and an element
                // with an empty today_list leaves earlier values in place.
                if(today_list!=null&&today_list.length()>0){
                	
                    
                	rule.setC_comment(c_comment);
                	rule.setC_floor(c_floor);
                	rule.setC_list(c_list);
                	rule.setC_name(c_name);
                	rule.setFirstPage(firstPage);
                	rule.setToday_author(today_author);
                	rule.setToday_comment(today_comment);
                	rule.setToday_commentHtml(today_commentHtml);
                	rule.setToday_commentUrl(today_commentUrl);
                	rule.setToday_content(today_content);
                	rule.setToday_list(today_list);
                	rule.setToday_nextPage(today_nextPage);
                	rule.setToday_nextPageHtml(today_nextPageHtml);
                	rule.setToday_picUrl(today_picUrl);
                	rule.setToday_picUrlHtml(today_picUrlHtml);
                	rule.setToday_tag(today_tag);
                	
                 }
                
            }
        } catch (Exception e) {
        	// Any failure, whether network, parsing or a missing tag, replaces even rules applied
        	// from an earlier element with fresh defaults, so the result is never null.
        	rule = new QBRuleDesc();
        }
        return rule;
    }

}
