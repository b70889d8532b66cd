/*
 * Scrapes posts and their comments from the qiushibaike site by downloading HTML and applying
 * regular expressions taken from Constans.getQiuShiContentRule(). getFromQiuShiBaiKe and
 * onekeyLoad call getOneHtml, which fetches a page through getHtml and extracts Content items with
 * getContent and the next-page link with getNextPage. Each item gets an MD5 key and is appended to
 * the shared Contents list, while nextP holds the absolute next-page URL for the caller to pass
 * back in. getCommentList scrapes comments from an article page, digui and getQiuBaiComments walk
 * a paged JSON comment feed, and getJackCommentList reads comments as a JSON array from another
 * host.
 */
package com.daldevio.gather;

import com.daldevio.Constans;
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
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Qiushibaike {
	
	/**
	 * Both loaders append to this list and neither clears it, so it grows with every page loaded
	 * until setContents replaces it.
	 */
	private List<Content> Contents=new ArrayList<Content>(500);
	/**
	 * Absolute URL of the page after the last one loaded, or null when that page had no next link.
	 */
	private String nextP="";
	/**
	 * getHtml decodes every body with this charset, whatever charset the response declares.
	 */
	private String encoding="utf-8";
	
	public static void main(String[] args) throws IOException {
		Qiushibaike qs = new Qiushibaike();
		
		

		String url="http://www.qiushibaike.com/hot/page/5?s=4546074";
		qs.getFromQiuShiBaiKe( url);

	}

	
	public void execute(String page){
		getFromQiuShiBaiKe(page);
	}
	
	/**
	 * The counter lives across calls and is reset when it reaches 5 or a run finds no next page.
	 */
	int num=0;
	/**
	 * Loads a page, then follows next-page links by recursion. Starting from num 0, it loads five
	 * pages: num counts 1 to 4 with a recursive call each time, and on the fifth page it reaches
	 * 5, resets to 0 and stops, leaving nextP at the sixth page so a later call with getNextP()
	 * continues from there.
	 */
	public void onekeyLoad(String url){
		
		Map<String,Object> retMap=null;
		try {
			
			retMap = this.getOneHtml(url);
		} catch (Exception e) {
			
			e.getMessage();
		}
		List<Content> contents = (List<Content>)retMap.get("ret");
		for(Content cc:contents){
			
			// The key is the MD5 of the text followed by the picture URL. A null field
			// concatenates as "null", so two posts with the same text and no picture get the same
			// key.
			cc.setMd5key(Md5Encrypt.md5(cc.getContents()+cc.getPicurl()));
			Contents.add(cc);
		}
		String nextPage=(String)retMap.get("nextPage");
		if(nextPage!=null&&nextPage.length()>0){
			// The rule captures a site-relative path, so the host is prefixed to make it
			// fetchable.
			nextP="http://www.qiushibaike.com"+nextPage;
			num++;
			if(num==5){
				num=0;
			}else{
				onekeyLoad(nextP);
			}
		}else{
			nextP=null;
			num=0;
		}
		
	}
   
	/**
	 * Non-greedy, so "<b>hi</b>" becomes "hi" rather than an empty string. Since '.' does not
	 * match line breaks, a tag spanning lines would survive, but getHtml already joins lines.
	 */
	public String outTag(String s){
		if(s==null){
			s="";
		}
		return s.replaceAll("<.*?>","");
	}
	
	/**
	 * Single-page form of onekeyLoad: it appends one page's posts and sets nextP, but does not
	 * follow it.
	 */
	public void getFromQiuShiBaiKe(String url){
		
		Map<String,Object> retMap=null;
		try {
			retMap = this.getOneHtml(url);
		} catch (Exception e) {
			e.getMessage();
		}
		List<Content> contents = (List<Content>)retMap.get("ret");
		for(Content cc:contents){
			
			cc.setMd5key(Md5Encrypt.md5(cc.getContents()+cc.getPicurl()));
			Contents.add(cc);
		}
		String nextPage=(String)retMap.get("nextPage");
		if(nextPage!=null&&nextPage.length()>0){
			nextP="http://www.qiushibaike.com"+nextPage;
		}else{
			nextP=null;
		}
	}
	
	/**
	 * Returns "ret" (the posts) and "nextPage" (a relative link or null). When no post matched,
	 * QBRuleDesc.parse() runs and the page is fetched and parsed once more; a second empty result
	 * is returned as it is.
	 */
	public Map<String,Object> getOneHtml(String htmlurl) throws IOException{
		System.out.println("------开始采集网页("+htmlurl+")------------");
		Map<String,Object> retMap=new HashMap<String,Object>();
		String htmlsrc = getHtml(htmlurl);
		List<Content> contents = this.getContent(htmlsrc);
		if(contents==null||contents.size()==0){
			QBRuleDesc.parse();
			htmlsrc = getHtml(htmlurl);
			contents = this.getContent(htmlsrc);
		}
		String nextPage = this.getNextPage(htmlsrc);
		retMap.put("ret", contents);
		retMap.put("nextPage", nextPage);
		return retMap;
	}
	
	 /**
	  * Each match of the list rule's group 1 is one post block, and every field rule is applied
	  * only inside that block. A field whose rule misses stays unset, except the picture URL,
	  * comment count and comment URL, which are set anyway.
	  */
	 private List<Content> getContent(String html){
		 List<Content> contents=new ArrayList<Content>();
		 Pattern p = Pattern.compile(Constans.getQiuShiContentRule().getToday_list(), Pattern.CASE_INSENSITIVE);
         Matcher m = p.matcher(html);
         while (m.find()){
        	 Content c1=new Content();
        	 String html2=m.group(1).trim();
        	 String content=matcher(html2,Constans.getQiuShiContentRule().getToday_content());
        	 if(content!=null){
        		 // Line breaks are substituted before outTag runs, because outTag would otherwise
        		 // delete the <br/> tags and join the lines.
        		 content=content.replaceAll("<br/>","\n\r");
        		 content=content.replace("&quot;", "\"");
        		 c1.setContents(outTag(content));
        	 }
        	 String picUrlHtml = matcher(html2,Constans.getQiuShiContentRule().getToday_picUrlHtml());
        	 String pr = Constans.getQiuShiContentRule().getToday_picUrl();
        	 // This is a two-stage match: first the picture HTML, then the URL inside it. If the
        	 // first stage is null, Pattern.matcher throws on the null input, matcher catches it,
        	 // and the URL becomes null.
        	 String picUrl = matcher(picUrlHtml,pr);
        	 c1.setPicurl(picUrl);
        	 String tag = matcher(html2,Constans.getQiuShiContentRule().getToday_tag());
             if(tag!=null){
     			tag = outTag(tag).replace("&nbsp;", " ");
        		 c1.setTitle(outTag(tag));
        	 }
             String commentHtml = matcher(html2,Constans.getQiuShiContentRule().getToday_commentHtml());
             String comment=matcher(commentHtml,Constans.getQiuShiContentRule().getToday_comment());
             String commentUrl = matcher(commentHtml,Constans.getQiuShiContentRule().getToday_commentUrl());
             // Keeps the count before "条", so "12条评论" becomes "12". A "条" at index 0 fails the >0
             // test, and the text is kept whole.
             if(comment!=null&&comment.indexOf("条")>0){
            	 comment =comment.substring(0,comment.indexOf("条"));
             }
        	 c1.setPinglun(comment);
        	 // With a null commentUrl this concatenation yields the host followed by "null".
        	 c1.setPinglunurl("http://www.qiushibaike.com"+commentUrl);
        	 String author = matcher(html2,Constans.getQiuShiContentRule().getToday_author());
        	 if(author!=null){
        		 author =outTag(author);
        		 // Cuts off the trailing "发小纸条" link text that the author block carries.
        		 if(author.indexOf("发小纸条")>0){
        			 author = author.substring(0,author.indexOf("发小纸条"));
        		 }
        		 c1.setAuthor(author);
        	 }
        	 
        	 contents.add(c1);
         }
      return contents; 
	 }
	 
	 
	 /**
	  * Same two-stage match as the picture URL: null when either rule misses.
	  */
	 private String getNextPage(String html){
		 String link = matcher(html,Constans.getQiuShiContentRule().getToday_nextPageHtml());
		 return matcher(link,Constans.getQiuShiContentRule().getToday_nextPage());
	 }
	 
	 /**
	  * Compiles the pattern case-insensitively on each call and returns the trimmed group 1 of the
	  * first match. It returns null when nothing matches and also on any exception, such as null
	  * html or a pattern without a group.
	  */
	 private String matcher(String html,String pattern){
		 String matcherString=null;
		 try{
			 Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
	         Matcher m = p.matcher(html);
	         if(m.find()){
	        	 matcherString=m.group(1).trim();
	         }
		 }catch (Exception e) {
			e.printStackTrace();
		}
		 return matcherString;
	 }

	 
	 /**
	  * Makes up to three attempts (times 1 to 3). A redirect consumes one attempt: its cookie and
	  * location are saved and the next attempt requests the new URL. Returns the collected body,
	  * or an empty string when no attempt got HTTP 200.
	  */
	 private String getHtml(String urladdr){
			StringBuffer sb = new StringBuffer();
			String htmlUrl=urladdr;
			int times=0;
			String cookie = "";
			while(times<=2){
			 times++;
			 try { 
	            URL url = new URL(htmlUrl); 
	            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection(); 
	            urlConn.setRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:26.0) Gecko/20100101 Firefox/26.0");
	            urlConn.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");  
	            urlConn.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.8,en-us;q=0.5,en;q=0.3");  
	            urlConn.setRequestProperty("Accept-Encoding", "gzip,deflate");  
	            urlConn.setRequestProperty("Accept-Charset", "GB2312,utf-8;q=0.7,*;q=0.7");  
	            urlConn.setRequestProperty("Connection", "close");
				urlConn.setRequestProperty("Referer",htmlUrl);
				urlConn.setRequestProperty("Host", "www.qiushibaike.com");
				if(cookie.length()!=0) urlConn.setRequestProperty("Cookie", cookie);
				// Redirects are handled by hand so the redirect response's Set-Cookie can be
				// captured and sent on the following attempt.
				urlConn.setInstanceFollowRedirects(false);
				int code = urlConn.getResponseCode();
				if(code==HttpURLConnection.HTTP_MOVED_TEMP||code ==HttpURLConnection.HTTP_MOVED_PERM){

					cookie = cookie+urlConn.getHeaderField("Set-Cookie")+";";
					htmlUrl = urlConn.getHeaderField("location");
					System.out.println("htmlUrl="+htmlUrl);
					if(!htmlUrl.startsWith("http")){
					htmlUrl = "http://www.qiushibaike.com"+htmlUrl;
					}
				}
				// After a redirect the code is still 3xx, so this skips to the next attempt
				// against the updated htmlUrl.
				if(urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) continue ;
	            System.out.println("ok");//正常连接
	            InputStream is = urlConn.getInputStream(); 
	            if(urlConn.getContentEncoding()!=null){
		            String encode= urlConn.getContentEncoding().toLowerCase();
		            if(encode !=null&&encode.indexOf("gzip")>=0){
		            	is= new GZIPInputStream(urlConn.getInputStream());
		            }
	            }
	            if(is==null) is=urlConn.getInputStream(); 
	            BufferedReader br=null;
	            if(is!=null){
		            br = new BufferedReader(new InputStreamReader(is,encoding)); 		   
		            String line = null; 
		            // readLine drops line terminators, so the whole page becomes one line, which
		            // is the form the regex rules and outTag see.
		            while ((line = br.readLine()) != null) {
		            	sb.append(line); 
		            } 
	            }
	            is.close(); 
	            br.close();
	            urlConn.disconnect();

			 } catch (MalformedURLException me) {
				 System.out.println("error:"+me.getMessage());
				 continue;
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			 // Reached only after a complete read, so it ends the retries.
			 break;
			}
		 return sb.toString(); 
	 }
	 
	 /**
	  * Connect and read each time out after 5 seconds. A gzip body is unwrapped. The method
	  * returns null on any failure.
	  */
	 public static InputStream httpGet(String urladdr){
		 InputStream inputStream = null;
		 try {
			 URL url = new URL(urladdr); 
	         HttpURLConnection urlConn = (HttpURLConnection) url.openConnection(); 
	         urlConn.setConnectTimeout(5000);
			 urlConn.setReadTimeout(5000);
			 urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.17) Gecko/20110420 Firefox/3.6.17");   
	         urlConn.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
	         urlConn.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.5");  
	         urlConn.setRequestProperty("Accept-Encoding", "gzip,deflate");  
	         urlConn.setRequestProperty("Accept-Charset", "GB2312,utf-8;q=0.7,*;q=0.7");  
	         urlConn.setRequestProperty("Connection", "close");
			 urlConn.setRequestProperty("Referer", urladdr);  
	         // Unlike getHtml, there is no retry and no cookie handling; redirects follow
	         // HttpURLConnection's default. The caller owns the returned stream and must close it.
	         inputStream = urlConn.getInputStream();
	         if(urlConn.getContentEncoding()!=null&&urlConn.getContentEncoding().toLowerCase().indexOf("gzip")>=0){
	        	 inputStream = new GZIPInputStream(inputStream);
	         }
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return inputStream;
	 }
	 
	 
	 /**
	  * Decodes as UTF-8 and joins lines without separators. When httpGet returns null, closing it
	  * throws, the exception is caught, and an empty string is returned.
	  */
	 public static String httpGet_String(String urladdr){
		 StringBuilder sb = new StringBuilder();
		 try {
	            InputStream is = httpGet(urladdr);
	            BufferedReader br=null;
	            if(is!=null){
		            br = new BufferedReader(new InputStreamReader(is,"utf-8")); 		   
		            String line = null; 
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
	  * Templates for String.format: the first takes an article id and a page number, and the
	  * second takes an article id.
	  */
	 private String ppurl="http://www.qiushibaike.com/commentpage/%s?page=%s";
	 private String ppurlcomment="http://www.qiushibaike.com/article/%s";
	 
	 
	/**
	 * The id runs from the fixed prefix to the first '?', else the first '#', else the end; for
	 * example, a URL ending "article/12345?s=1" gives "12345". Any exception yields an empty list.
	 */
	public List<Comment> getCommentList(String plurl){
		List<Comment> list;
		int last = plurl.indexOf("?");
		if(last<0){
			last = plurl.indexOf("#");
		}
		if(last<0){
			last = plurl.length();
		}
		// skip the "http://www.qiushibaike.com/article/" prefix
		String artid = plurl.substring(35,last);
		try {
			list =new ArrayList<Comment>();
			this.getQiuBaiComment(list, artid);
		} catch (Exception e) {
			list=new ArrayList<Comment>();
		}
		return list;
	}
	
	
	
	/**
	 * Fetches the article page, and each match of the c_list rule becomes one Comment. When two or
	 * more were added, the last entry of ccs is removed; a single entry is kept.
	 */
	private void getQiuBaiComment(List<Comment> ccs,String artid){
		String url=String.format(ppurlcomment, artid);
		String html = this.getHtml(url);
		Pattern p = Pattern.compile(Constans.getQiuShiContentRule().getC_list(), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        while (m.find()){
        	Comment c1=new Comment();
       	 	String html2=m.group(1).trim();
       	 	String content=matcher(html2,Constans.getQiuShiContentRule().getC_comment());
       	 	if(content!=null){
       		 content=content.replaceAll("<br/>","\n\r").replace("&quot;", "\"");
       		 c1.setContent(outTag(content));
       	 	}
       	    String username=matcher(html2,Constans.getQiuShiContentRule().getC_name());
    	 	String floor=matcher(html2,Constans.getQiuShiContentRule().getC_floor());
    	 	c1.setName(outTag(username));
    	 	c1.setFloor(floor);
    	 	ccs.add(c1);
        }
       if(ccs.size()>1){
    	   ccs.remove(ccs.size()-1);
       }
	}
	
	
	/**
	 * Fetches JSON comment pages recursively from page up to totalPage, URL-decoding each body
	 * before parsing. Recursion continues only while a page yields comments. An exception at any
	 * depth returns a new empty list, which every enclosing call assigns and returns, so the whole
	 * result becomes empty.
	 */
	private List<Comment> digui(List<Comment> list,String artid,int page,int totalPage){
		List<Comment> list1;
		if(page>totalPage){
			return list;
		}
		// Skips the middle of long threads: with totalPage 40, pages 1 to 15 load, then page 16
		// jumps to 35, and 35 to 40 load.
		if(page==16&&totalPage>20){
			page = totalPage-5;
		}
		String url=String.format(ppurl, artid,page);
		String html = this.getHtml(url);
		try {
			JSONObject data = new JSONObject(URLDecoder.decode(html, "UTF-8"));
			JSONObject comments = data.getJSONObject("comments");
			JSONArray objList = comments.getJSONArray("items");
			int total = comments.getInt("total");
			// Ceiling division at 30 comments per page: total 61 gives 3 pages, total 60 gives 2.
			int i = total%30==0?(total/30):(total/30+1);
			list1 = this.getQiuBaiComments(objList);
			if(list1!=null&&list1.size()>0){
				list.addAll(list1);
				page++;
				list = this.digui(list, artid, page, i);
			}
		} catch (Exception e) {
			list = new ArrayList<Comment>();
		}
		return list;
	}
	
	/**
	 * An item missing any of login, content, rank, avatar_file_name or uid throws JSONException
	 * and is skipped, while the remaining items are still converted.
	 */
	private static List<Comment> getQiuBaiComments(JSONArray objList){
		List<Comment> list;
		if(objList==null){
			list=new ArrayList<Comment>();
		}else{
			list=new ArrayList<Comment>();
			for (int i=0;i<objList.length();i++){
				try {
					JSONObject json = objList.getJSONObject(i);
					Comment comm= new Comment();
					comm.setName(json.getString("login"));
					comm.setContent(json.getString("content"));
					comm.setFloor(json.getString("rank"));
					// The display name becomes rank + "楼糗友：" + login; for example, rank "3" and
					// login "abc" give "3楼糗友：abc".
					comm.setName(comm.getFloor()+"楼糗友："+comm.getName());
					String faceurl="http://static.qiushibaike.com/images/thumb/missing.png";
					String avatar_file_name =json.getString("avatar_file_name");
					String userid =json.getString("uid");
					if(avatar_file_name!=null&&avatar_file_name.length()>10&&userid!=null&&userid.length()>3){
						// The directory is the uid minus its last four characters; for example,
						// uid "1234567" gives directory "123" followed by "1234567".
						int len = userid.length()-4;
						String pp = userid.substring(0,len);
						faceurl = "http://pic.qiushibaike.com/system/avtnew/"+pp+"/"+userid+"/medium/"+avatar_file_name;
					}
					comm.setUsrpic(faceurl);
					list.add(comm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		return list;
	}
	
	
	/**
	 * Fetches through getHtml and URL-decodes the body before parsing it as a JSON array. Each
	 * object's "comment" becomes a Comment with a fixed name. A body that does not parse gives an
	 * empty list, and objects lacking "comment" are skipped.
	 */
	public List<Comment> getJackCommentList(String md5key){
		List<Comment> cmsData = new ArrayList<Comment>();
		String url = "http://203.0.113.10/actions/JackComment.action?md5key="+md5key;
		String retHtml = this.getHtml(url);
		JSONArray array = null;
		try {
			array = new JSONArray(URLDecoder.decode(retHtml, "UTF-8"));
		} catch (Exception e1) {
			e1.printStackTrace();
			return cmsData;
		}
		for(int i=0;i<array.length();i++){
			try {
				JSONObject json = array.getJSONObject(i);
				Comment co = new Comment();
				String comment = json.getString("comment");
				co.setName("神器糗友");
				co.setContent(comment);
				cmsData.add(co);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cmsData;
	}
	
	/**
	 * Returns the live list itself, so a caller's changes affect later loads.
	 */
	public List<Content> getContents() {
		return Contents;
	}

	public void setContents(List<Content> contents) {
		Contents = contents;
	}

	/**
	 * This is null after a load whose page had no next link.
	 */
	public String getNextP() {
		return nextP;
	}

	public void setNextP(String nextP) {
		this.nextP = nextP;
	}

	
	

}
