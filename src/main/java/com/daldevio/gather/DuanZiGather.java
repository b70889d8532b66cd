/*
 * Fetches joke listing pages over HTTP, cuts each entry out of the HTML with regular expressions
 * into Content objects, and appends them to the instance list. getFromQiuShiBaiKe and onekeyLoad
 * both go through getOneHtml, which chains getHtml, getContent and getNextPage and returns the
 * entries and a page number in a map. That page number comes from the static counter num, not from
 * the HTML, so all instances share paging state. getCommentList fetches a JSON reply and extracts
 * comments from the HTML in its "data" field. The static httpGet helpers stand apart from this
 * path.
 */
package com.daldevio.gather;

import com.daldevio.entity.Comment;
import com.daldevio.entity.Content;
import com.daldevio.util.Md5Encrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DuanZiGather {
	 
	/**
	 * Shared by all instances. getNextPage raises it once per parsed page and onekeyLoad raises it
	 * again. From 1: page one makes it 2 and then 3, so onekeyLoad recurses; page two makes it 4
	 * and then 5, so it resets to 1 and stops after two pages.
	 */
	private static int num=1;
	
	/**
	 * Grows across calls; the fetch methods only append to it, and 500 is just the starting
	 * capacity.
	 */
	private List<Content>  Contents = new ArrayList<Content>(500);
	
	private String nextP="";//下一页地址
	
	/**
	 * Charset getHtml uses to decode response bodies; httpGet_String always decodes as UTF-8
	 * instead.
	 */
	private String encoding = "utf-8";

	public static void main(String[] args) throws IOException {
		DuanZiGather qs = new DuanZiGather();
		String url = "http://www.neihanshequ.com/joke/hot/?page=0";
		qs.getFromQiuShiBaiKe(url);
		qs.getContents();
		
		qs.getCommentList("http://www.neihanshequ.com/comments/3221529288/?offset=0&count=100");
	}
	
	public void execute(String page){
		getFromQiuShiBaiKe(page);
	}
	
	//把所有内容都遍历出来
	public void onekeyLoad(String url){
		Map<String,Object> retMap = null;
		
		try {
			retMap = getOneHtml(url);
		} catch (Exception e) {
			e.getMessage();
		}
		
		List<Content> contents = (List<Content>)retMap.get("ret");
		for(Content cc:contents){
			cc.setMd5key("");
			Contents.add(cc);
		}
		
		String nextPage = (String)retMap.get("nextPage");
		if(nextPage!=null&&nextPage.length()>0){
			// The next URL is built on a different host from the page just fetched, using the
			// counter value as the page number.
			nextP = "http://lengxiaohua.com/?page_num="+nextPage;
			
			num++;
			// Both getNextPage and this bump the counter, so it can step over 5.
			if(num>=5){
				num=1;
			}else{
				onekeyLoad(nextP);
			}
		}else{
			nextP = null;
		}	
	}
	
	/**
	 * The reluctant match removes each tag on its own, so "<b>hi</b>" becomes "hi"; without DOTALL
	 * a tag split across a line break is left in place.
	 */
	public String outTag(String s){
		return s.replaceAll("<.*?>", "");
	}
	
	//获取内容
	public void getFromQiuShiBaiKe(String url) {
		// Loads one page without recursion, and unlike onekeyLoad keys each entry by the MD5 of
		// its cleaned text, so identical jokes get identical keys.
		Map<String,Object> retMap = null;
		try {
			retMap = getOneHtml(url);
		} catch (Exception e) {
			e.getMessage();
		}
		
		List<Content> contents = (List<Content>)retMap.get("ret");
		for(Content cc:contents){
			cc.setMd5key(Md5Encrypt.md5(cc.getContents()));
			Contents.add(cc);
		}
		
		String nextPage = (String)retMap.get("nextPage");
		if(nextPage!=null&&nextPage.length()>0){
			nextP = "http://lengxiaohua.com/?page_num="+nextPage;
		}else{
			nextP = null;
		}
		
	}
	
	
	/**
	 * The map holds "ret", the parsed entries, and "nextPage", the counter value as a string;
	 * getHtml catches its own I/O errors, so a failed fetch gives an empty page and an empty list.
	 */
	public Map<String,Object> getOneHtml(String htmlurl) throws IOException{
		System.out.println("------\ufffd\ufffd\u02bc\ufffd\u027c\ufffd\ufffd\ufffd\u04b3("+htmlurl+")------------");
		Map<String,Object> retMap = new HashMap<String, Object>();
		
		String htmlsrc = getHtml(htmlurl);
		
		//获取内容列表
		List<Content> contents = getContent(htmlsrc);
		
		String nextPage = getNextPage(htmlsrc);
		
		retMap.put("ret", contents);
		retMap.put("nextPage", nextPage);
		
		return retMap;
	}
	
	//获取内容
	private List<Content> getContent(String html) {
		
		//定义一个内容的集合
		List<Content> contents = new ArrayList<Content>();
		//匹配出内容模版
		Pattern p = Pattern.compile("<li class=\"joke_li\"(.*?)</li>", Pattern.CASE_INSENSITIVE);
		// No DOTALL flag is needed because getHtml joins body lines without separators, so the
		// whole page is a single line.
		Matcher m = p.matcher(html);
		//遍历内容模版
		while (m.find()) {
			Content c1 = new Content();
			// The fragment runs from just after the class attribute to the closing li; all later
			// lookups search only inside it, so fields from one entry cannot leak into another.
			String html2 = m.group(1).trim();
			//获取内容
			String content = matcher(html2, "<pre js=\"joke_summary\">(.*?)</pre>");
			if(content!=null){
				// Line breaks are turned into "\n\r" before outTag runs, since outTag would
				// otherwise strip the br tags along with the rest.
				content = content.replaceAll("<br/>", "\n\r")
						.replace("&quot;", "\"");
				c1.setContents(outTag(content));
			}
			
			//获取图片地址
			String picUrlHtml = matcher(html2, "data-original=\"(.*?)\"");
			// A value must be longer than one character; it is treated as a path and prefixed with
			// the host.
			if(picUrlHtml!=null&&picUrlHtml.length()>1){
				String picUrl = "http://lengxiaohua.com"+picUrlHtml;
				c1.setPicurl(picUrl);
			}
			
			//获取作者
			String author = matcher(html2, "<a href=\"/user/.*?\">(.*?)</a>");
			if(author!=null){
				c1.setAuthor(outTag(author));
			}
			
			//评论地址
			String jokeId = matcher(html2, "id=\"joke_(.*?)\"");
			if(jokeId!=null){
				c1.setPinglunurl("http://www.neihanshequ.com/comments/"+jokeId+"/?offset=0&count=100");
			}
			
			
			// Added even when no field matched, so an entry may have every field unset.
			contents.add(c1);
		}
		return contents;
	}
	
	//下一页地址
    private String getNextPage(String html){
    	// Ignores the HTML; each call yields the next counter value, so it never returns null or
    	// an empty string.
    	num++;
    	return "" + num;
    }
	
	/**
	 * Returns the trimmed first group of the first match, or null when nothing matches; an invalid
	 * pattern is printed and also gives null.
	 */
	private String matcher(String html, String pattern) {
		String matcherString = null;
		try {
			Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(html);
			if (m.find()) {
				matcherString = m.group(1).trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return matcherString;

	}
	
	
	
	
	/**
	 * Makes up to six attempts, since times goes from 0 to 6. A 302 stores the Set-Cookie value
	 * and Location, and the status check below then skips to the next attempt, which requests the
	 * new URL with that cookie. Returns the body as one line, or "" if every attempt fails.
	 */
	private String getHtml(String urladdr) {
		HttpURLConnection urlConn;
		StringBuffer sb = new StringBuffer();
		String htmlUrl = urladdr;
		String cookie = "";
		int times = 0;
		while (times <= 5) {
			times++;
			try {

				urlConn = (HttpURLConnection) new URL(htmlUrl)
						.openConnection();
				urlConn.setRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:40.0) Gecko/20100101 Firefox/40.0"); 
				urlConn.setRequestProperty("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				urlConn.setRequestProperty("Accept-Language",
						"zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
				urlConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
				urlConn.setRequestProperty("Connection", "close");
				urlConn.setRequestProperty("Referer",htmlUrl);
				urlConn.setRequestProperty("Host", "lengxiaohua.com");
				if (cookie.length() != 0) {

					urlConn.setRequestProperty("Cookie", cookie);
				}

				// Redirects are followed by hand so that each hop's cookie can be captured and
				// sent on.
				urlConn.setInstanceFollowRedirects(false);
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
					// Each redirect appends "value;", so cookies from several hops pile up in
					// order.
					cookie += urlConn.getHeaderField("Set-Cookie") + ";";
					htmlUrl = urlConn.getHeaderField("location");
					System.out.println("htmlUrl=" + htmlUrl);
					// 相对跳转地址转换为绝对跳转地址
					if (!htmlUrl.startsWith("http")) {
						// A relative Location is made absolute by putting the host in front.
						htmlUrl = "http://www.neihanshequ.com/"+htmlUrl;
					}
				}
				// After a redirect the status is still 302, so control goes straight to the next
				// attempt with the updated URL.
				if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					continue;
				}
				System.out.println("ok");
				InputStream is = urlConn.getInputStream();
				if (urlConn.getContentEncoding() != null) {
					String encode = urlConn.getContentEncoding().toLowerCase();
					if (encode != null && encode.indexOf("gzip") >= 0) {

						is = new GZIPInputStream(urlConn.getInputStream());
					}
				}

				if (is == null) {
					is = urlConn.getInputStream();
				}
				String line;
				BufferedReader br = null;
				if (is != null) {

					// 一行一行读取数据
					br = new BufferedReader(new InputStreamReader(is, encoding));
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				}

				is.close();

				br.close();
				urlConn.disconnect();
				break;
			} catch (MalformedURLException me) {
				System.out.println("error:" + me.getMessage());
				continue;
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}// end try-catch
		}// end while

		return sb.toString();
	}

	
	/**
	 * Five-second connect and read timeouts. A gzip body is unwrapped. Returns null on any
	 * failure; the caller owns the stream and must close it.
	 */
	public static InputStream httpGet(String urladdr) {
		HttpURLConnection urlConn;
		InputStream inputStream = null;
		try {

			urlConn = (HttpURLConnection) new URL(urladdr).openConnection();

			urlConn.setConnectTimeout(5000); // 5s
			urlConn.setReadTimeout(5000); //

			// 伪装成浏览器访问
			urlConn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.17) Gecko/20110420 Firefox/3.6.17");

			urlConn.setRequestProperty(
					"Accept",
					"application/json, text/javascript, */*; q=0.01");
			urlConn.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.5");
			urlConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			urlConn.setRequestProperty("Accept-Charset",
					"GB2312,utf-8;q=0.7,*;q=0.7");
			urlConn.setRequestProperty("Connection", "keep-alive");
			urlConn.setRequestProperty("Referer", urladdr);

			inputStream = urlConn.getInputStream();
			if (urlConn.getContentEncoding() != null
					&& urlConn.getContentEncoding().toLowerCase().indexOf("gzip") >= 0) {
				inputStream = new GZIPInputStream(inputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	/**
	 * Reads httpGet's stream as UTF-8 and joins lines without separators; any exception is
	 * printed, and whatever was read before it is returned, or "" if nothing.
	 */
	public static String httpGet_String(String urladdr) {
		StringBuilder sb = new StringBuilder();
		try {
			InputStream is = httpGet(urladdr);
			String line;
			BufferedReader br = null;
			if (is != null) {
				br = new BufferedReader(new InputStreamReader(is, "utf-8"));
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			}
			is.close();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * 根据url获取该页面评论
	 * @param url
	 * @return
	 */
	public List<Comment> getCommentList(String url){
		// Uses getHtml, so it gets the same headers, manual redirects and retries; the reply must
		// be JSON whose "data" string holds the comment HTML.
		List<Comment> cmsData = new ArrayList<Comment>();
			String jsonHtml = getHtml(url);
			// Stays "" if the JSON cannot be parsed, which yields an empty list.
			String html = "";
			try {
				html = new JSONObject(jsonHtml).getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Newlines become spaces so the patterns, compiled without DOTALL, can match across
			// the original lines.
			html = html.replace("\n", " ");
			
			Pattern p = Pattern.compile("<div class=\"comment-item\">(.*?)</table>", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(html);
			//遍历内容模版
			while (m.find()) {
				Comment co = new Comment();
				String html2 = m.group(1).trim();
				
				String name = matcher(html2, "<span .*?class=\"name\">(.*?)</span>");
				String comment = matcher(html2, "<div class=\"comment_text\">(.*?)</div>");
				// The text is stored raw, possibly null, while the name goes through outTag only
				// when present.
				co.setContent(comment);
				if(name!=null){
					co.setName(outTag(name));
				}
				
				cmsData.add(co);
			}
		
			
		return cmsData;
	}
	
	/**
	 * @return the contents
	 */
	public List<Content> getContents() {
		return Contents;
	}

	/**
	 * @param contents the contents to set
	 */
	public void setContents(List<Content> contents) {
		Contents = contents;
	}

	/**
	 * @return the nextP
	 */
	public String getNextP() {
		return nextP;
	}

	/**
	 * @param nextP the nextP to set
	 */
	public void setNextP(String nextP) {
		this.nextP = nextP;
	}
}
