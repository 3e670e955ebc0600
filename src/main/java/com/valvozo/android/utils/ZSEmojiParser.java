/*
 * Converts between bracketed hex emoji codes such as "[1f600]" and bracketed Chinese name tokens,
 * between those codes and a bracketed UTF-16BE hex form, and turns name tokens in a Spannable into
 * drawable images. Two static maps hold each code/name pair in both directions, and a second
 * static block reads them in insertion order to build pages of drawable ids for a picker.
 * Drawables are found by reflection on R.drawable under the field name "emoji_" plus the bare hex
 * code. getExpressionString wraps dealExpression, which applies a caller-supplied pattern and maps
 * each matched name back to its code to pick the image.
 */
package com.valvozo.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import com.valvozo.android.lib.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZSEmojiParser {
	/**
	 * Maps each code token to its name token. LinkedHashMap keeps insertion order, and that order
	 * fixes both the picker page layout and the order of emojiNameList.
	 */
	public static final Map<String,String> EmojiMap = new LinkedHashMap<String,String>();
	/**
	 * Maps each name token back to its code token. It is filled in step with EmojiMap, so adding a
	 * pair to only one map breaks conversions in one direction.
	 */
	public static final Map<String,String> IEmojiMap = new LinkedHashMap<String,String>();
	static{
		//头像
		EmojiMap.put("[1f600]", "[开心]");
				IEmojiMap.put("[开心]", "[1f600]");
		EmojiMap.put("[1f601]", "[龇牙]");
				IEmojiMap.put("[龇牙]", "[1f601]");
		EmojiMap.put("[1f602]", "[激动]");
				IEmojiMap.put("[激动]", "[1f602]");
		EmojiMap.put("[1f603]", "[笑脸]");
				IEmojiMap.put("[笑脸]", "[1f603]");
		EmojiMap.put("[1f604]", "[哈哈]");		
				IEmojiMap.put("[哈哈]", "[1f604]");
		EmojiMap.put("[1f605]", "[尴尬笑]");		
				IEmojiMap.put("[尴尬笑]", "[1f605]");
		EmojiMap.put("[1f606]", "[大笑]");		
				IEmojiMap.put("[大笑]", "[1f606]");
		EmojiMap.put("[1f607]", "[天使]");		
				IEmojiMap.put("[天使]", "[1f607]");
		EmojiMap.put("[1f608]", "[恶魔]");		
				IEmojiMap.put("[恶魔]", "[1f608]");
		EmojiMap.put("[1f609]", "[媚眼]");		
				IEmojiMap.put("[媚眼]", "[1f609]");
		EmojiMap.put("[1f60a]", "[害羞]");		
				IEmojiMap.put("[害羞]", "[1f60a]");
		EmojiMap.put("[1f60b]", "[可爱]");		
				IEmojiMap.put("[可爱]", "[1f60b]");
		EmojiMap.put("[1f60c]", "[宽慰]");		
				IEmojiMap.put("[宽慰]", "[1f60c]");
		EmojiMap.put("[1f60d]", "[花心]");		
				IEmojiMap.put("[花心]", "[1f60d]");
		EmojiMap.put("[1f60e]", "[酷]");		
				IEmojiMap.put("[酷]", "[1f60e]");
		EmojiMap.put("[1f60f]", "[得意]");		
				IEmojiMap.put("[得意]", "[1f60f]");
		EmojiMap.put("[1f610]", "[发呆]");		
				IEmojiMap.put("[发呆]", "[1f610]");
		EmojiMap.put("[1f611]", "[囧]");		
				IEmojiMap.put("[囧]", "[1f611]");
		EmojiMap.put("[1f612]", "[不屑]");		
				IEmojiMap.put("[不屑]", "[1f612]");
		EmojiMap.put("[1f613]", "[汗]");		
				IEmojiMap.put("[汗]", "[1f613]");
		EmojiMap.put("[1f614]", "[失落]");		
				IEmojiMap.put("[失落]", "[1f614]");
		EmojiMap.put("[1f615]", "[困惑]");		
				IEmojiMap.put("[困惑]", "[1f615]");
		EmojiMap.put("[1f616]", "[抓狂]");		
				IEmojiMap.put("[抓狂]", "[1f616]");
		EmojiMap.put("[1f617]", "[亲亲]");		
				IEmojiMap.put("[亲亲]", "[1f617]");
		EmojiMap.put("[1f618]", "[飞吻]");		
				IEmojiMap.put("[飞吻]", "[1f618]");
		EmojiMap.put("[1f619]", "[笑脸亲亲]");		
				IEmojiMap.put("[笑脸亲亲]", "[1f619]");
		EmojiMap.put("[1f61a]", "[害羞亲亲]");		
				IEmojiMap.put("[害羞亲亲]", "[1f61a]");
		EmojiMap.put("[1f61b]", "[吐舌头]");		
				IEmojiMap.put("[吐舌头]", "[1f61b]");
		EmojiMap.put("[1f61c]", "[调皮]");		
				IEmojiMap.put("[调皮]", "[1f61c]");
		EmojiMap.put("[1f61d]", "[搞怪]");		
				IEmojiMap.put("[搞怪]", "[1f61d]");
		EmojiMap.put("[1f61e]", "[苦瓜脸]");		
				IEmojiMap.put("[苦瓜脸]", "[1f61e]");
		EmojiMap.put("[1f61f]", "[忧愁]");		
				IEmojiMap.put("[忧愁]", "[1f61f]");
		EmojiMap.put("[1f620]", "[生气]");		
				IEmojiMap.put("[生气]", "[1f620]");
		EmojiMap.put("[1f621]", "[愤怒]");		
				IEmojiMap.put("[愤怒]", "[1f621]");
		EmojiMap.put("[1f622]", "[伤心]");		
				IEmojiMap.put("[伤心]", "[1f622]");
		EmojiMap.put("[1f623]", "[痛苦]");		
				IEmojiMap.put("[痛苦]", "[1f623]");
		EmojiMap.put("[1f624]", "[气哼哼]");		
				IEmojiMap.put("[气哼哼]", "[1f624]");
		EmojiMap.put("[1f625]", "[失望]");		
				IEmojiMap.put("[失望]", "[1f625]");
		EmojiMap.put("[1f627]", "[吃惊]");		
				IEmojiMap.put("[吃惊]", "[1f627]");
		EmojiMap.put("[1f628]", "[担忧]");		
				IEmojiMap.put("[担忧]", "[1f628]");
		EmojiMap.put("[1f629]", "[厌倦]");		
				IEmojiMap.put("[厌倦]", "[1f629]");
		EmojiMap.put("[1f62a]", "[瞌睡]");		
				IEmojiMap.put("[瞌睡]", "[1f62a]");
		EmojiMap.put("[1f62b]", "[烦躁]");		
				IEmojiMap.put("[烦躁]", "[1f62b]");
		EmojiMap.put("[1f62c]", "[假笑]");		
				IEmojiMap.put("[假笑]", "[1f62c]");
		EmojiMap.put("[1f62d]", "[大哭]");		
				IEmojiMap.put("[大哭]", "[1f62d]");
		EmojiMap.put("[1f62f]", "[肃穆]");		
				IEmojiMap.put("[肃穆]", "[1f62f]");
		EmojiMap.put("[1f630]", "[紧张]");		
				IEmojiMap.put("[紧张]", "[1f630]");
		EmojiMap.put("[1f631]", "[尖叫]");		
				IEmojiMap.put("[尖叫]", "[1f631]");
		EmojiMap.put("[1f633]", "[脸红]");		
				IEmojiMap.put("[脸红]", "[1f633]");
		EmojiMap.put("[1f634]", "[睡觉]");		
				IEmojiMap.put("[睡觉]", "[1f634]");
		EmojiMap.put("[1f635]", "[晕]");		
				IEmojiMap.put("[晕]", "[1f635]");
		EmojiMap.put("[1f636]", "[闭嘴]");		
				IEmojiMap.put("[闭嘴]", "[1f636]");
		EmojiMap.put("[1f637]", "[口罩]");		
				IEmojiMap.put("[口罩]", "[1f637]");
		EmojiMap.put("[263a]", "[轻松]");
				IEmojiMap.put("[轻松]", "[263a]");		
		//手势动作
		EmojiMap.put("[1f44a]", "[拳头]");
				IEmojiMap.put("[拳头]", "[1f44a]");
		EmojiMap.put("[1f44b]", "[晃动]");
				IEmojiMap.put("[晃动]", "[1f44b]");
		EmojiMap.put("[1f44c]", "[OK了]");
				IEmojiMap.put("[OK了]", "[1f44c]");
		EmojiMap.put("[1f44d]", "[赞许]");
				IEmojiMap.put("[赞许]", "[1f44d]");
		EmojiMap.put("[1f44e]", "[鄙视]");
				IEmojiMap.put("[鄙视]", "[1f44e]");
		EmojiMap.put("[1f44f]", "[鼓掌]");
				IEmojiMap.put("[鼓掌]", "[1f44f]");
		EmojiMap.put("[270a]", "[加油]");
				IEmojiMap.put("[加油]", "[270a]");
		EmojiMap.put("[1f528]", "[锤子]");
				IEmojiMap.put("[锤子]", "[1f528]");
		EmojiMap.put("[270b]", "[禁止]");
				IEmojiMap.put("[禁止]", "[270b]");
		EmojiMap.put("[270c]", "[胜利]");
				IEmojiMap.put("[胜利]", "[270c]");
		EmojiMap.put("[1f4aa]", "[肌肉]");
				IEmojiMap.put("[肌肉]", "[1f4aa]");
		EmojiMap.put("[1f450]", "[推掌]");
				IEmojiMap.put("[推掌]", "[1f450]");
		EmojiMap.put("[1f447]", "[向下]");
				IEmojiMap.put("[向下]", "[1f447]");
		EmojiMap.put("[1f448]", "[向左]");
				IEmojiMap.put("[向左]", "[1f448]");
		EmojiMap.put("[1f449]", "[向右]");
				IEmojiMap.put("[向右]", "[1f449]");
		EmojiMap.put("[261d]", "[第一]");
				IEmojiMap.put("[第一]", "[261d]");
		EmojiMap.put("[1f446]", "[向上]");
				IEmojiMap.put("[向上]", "[1f446]");
		EmojiMap.put("[1f64c]", "[双手赞成]");
				IEmojiMap.put("[双手赞成]", "[1f64c]");
		EmojiMap.put("[1f64f]", "[合掌]");
				IEmojiMap.put("[合掌]", "[1f64f]");
		//物体
		EmojiMap.put("[1f494]", "[心碎]");
				IEmojiMap.put("[心碎]", "[1f494]");
		EmojiMap.put("[1f49d]", "[礼物]");
				IEmojiMap.put("[礼物]", "[1f49d]");
		EmojiMap.put("[2764]", "[红心]");
				IEmojiMap.put("[红心]", "[2764]");
		EmojiMap.put("[1f493]", "[心跳]");
				IEmojiMap.put("[心跳]", "[1f493]");
		EmojiMap.put("[1f497]", "[心动]");
				IEmojiMap.put("[心动]", "[1f497]");
		EmojiMap.put("[1f49e]", "[交心]");
				IEmojiMap.put("[交心]", "[1f49e]");
		EmojiMap.put("[1f48b]", "[吻]");
				IEmojiMap.put("[吻]", "[1f48b]");
		EmojiMap.put("[1f339]", "[玫瑰]");
				IEmojiMap.put("[玫瑰]", "[1f339]");
		EmojiMap.put("[1f4b5]", "[美元]");
				IEmojiMap.put("[美元]", "[1f4b5]");
		EmojiMap.put("[1f4b4]", "[人民币]");
				IEmojiMap.put("[人民币]", "[1f4b4]");
		EmojiMap.put("[1f4af]", "[100分]");
				IEmojiMap.put("[100分]", "[1f4af]");
		EmojiMap.put("[1f319]", "[月亮]");
				IEmojiMap.put("[月亮]", "[1f319]");	
		//活动
		EmojiMap.put("[1f46f]", "[跳舞]");
				IEmojiMap.put("[跳舞]", "[1f46f]");
		EmojiMap.put("[1f483]", "[舞蹈]");
				IEmojiMap.put("[舞蹈]", "[1f483]");
		EmojiMap.put("[1f506]", "[太阳]");
				IEmojiMap.put("[太阳]", "[1f506]");
		EmojiMap.put("[1f4e3]", "[广播]");
				IEmojiMap.put("[广播]", "[1f4e3]");
		EmojiMap.put("[1f46c]", "[基友]");
				IEmojiMap.put("[基友]", "[1f46c]");
		EmojiMap.put("[1f46d]", "[闺蜜]");
				IEmojiMap.put("[闺蜜]", "[1f46d]");
		EmojiMap.put("[26a1]", "[闪电]");		
				IEmojiMap.put("[闪电]", "[26a1]");
		EmojiMap.put("[1f52a]", "[刀]");
				IEmojiMap.put("[刀]", "[1f52a]");
		EmojiMap.put("[1f52b]", "[枪]");
				IEmojiMap.put("[枪]", "[1f52b]");
		EmojiMap.put("[231b]", "[沙漏]");
				IEmojiMap.put("[沙漏]", "[231b]");
		EmojiMap.put("[1f368]", "[冰淇淋]");
				IEmojiMap.put("[冰淇淋]", "[1f368]");
		EmojiMap.put("[1f35c]", "[面条]");
				IEmojiMap.put("[面条]", "[1f35c]");
		EmojiMap.put("[1f349]", "[西瓜]");		
				IEmojiMap.put("[西瓜]", "[1f349]");
		EmojiMap.put("[1f377]", "[酒杯]");		
				IEmojiMap.put("[酒杯]", "[1f377]");
		EmojiMap.put("[2615]", "[咖啡]");		
				IEmojiMap.put("[咖啡]", "[2615]");
		EmojiMap.put("[1f37b]", "[干杯]");		
				IEmojiMap.put("[干杯]", "[1f37b]");
		EmojiMap.put("[1f48f]", "[爱情]");		
				IEmojiMap.put("[爱情]", "[1f48f]");
		EmojiMap.put("[1f498]", "[丘比特]");		
				IEmojiMap.put("[丘比特]", "[1f498]");	
		EmojiMap.put("[1f525]", "[火]");		
				IEmojiMap.put("[火]", "[1f525]");
		EmojiMap.put("[26bd]", "[足球]");		
				IEmojiMap.put("[足球]", "[26bd]");	
	};
	
	/**
	 * Holds one inner list per picker page. Each item is a map whose "image" key holds a drawable
	 * id. An entry whose drawable lookup fails is left out, so a page can hold fewer than 20
	 * items.
	 */
	public static final List<List<Map<String,Object>>> DapterList = new LinkedList<List<Map<String,Object>>>();
	/**
	 * Holds the name tokens in EmojiMap order, at the same indexes as the codes in emojiList
	 * below.
	 */
	public static final LinkedList<String> emojiNameList = new LinkedList<String>(); 
	static{
		List<String> emojiList = new LinkedList<String>(); 
		for(Map.Entry<String, String> entry : EmojiMap.entrySet()){
			 emojiList.add(entry.getKey());
			 emojiNameList.add(entry.getValue());
			 
		}
		
		// 每页20个表情
		int totalCount = emojiList.size();
		// This is a ceiling division. For example, 45 entries give count 2 and remainder 5, so
		// there are 3 pages, and the last page holds 5 items.
		int remainder = totalCount % 20;
		int count = (totalCount / 20);
		if(remainder > 0){
			count ++;
		}
		for(int k = 0; k < count; k ++){
			
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			// The ids are stored at the global index i, not at the position within the page, so
			// this array must be at least as long as the total number of entries.
			int[] image = new int[200];

			// Covers the slice from k*20 up to k*20+20, cut off at totalCount. For k = 2 that is
			// indexes 40 to 59.
			for(int i = (k * 20 + 0); i < (k * 20 + 20) && i < totalCount ;i ++){

				 try {
					
					 Class<?> clazz = R.drawable.class;
					 String key  = emojiList.get(i);
					 // The brackets are stripped and the prefix is added, so "[1f600]" becomes the
					 // field name "emoji_1f600".
					 key = key.replace("[", "");
					 key = key.replace("]", "");
					 key = "emoji_" + key;
					 Field field = clazz.getDeclaredField(key);
					 // Reads the static int field with a null receiver and turns it back into an
					 // int by parsing its string form.
					 image[i] = Integer.parseInt(field.get(null)
						 .toString());
					 Map<String, Object> listItem = new HashMap<String, Object>();
					 
					 listItem.put("image", image[i]);

					 listItems.add(listItem);
					 
				 } catch (Exception e) {  
					 // A missing field only prints a stack trace. The item is skipped, and the
					 // following items on the page move up one place.
					 e.printStackTrace();
				 }   
				
			}
			
			DapterList.add(listItems);
		}
		
	}
	
	/**
	 * 解析emoji为文字
	 */
	public static String emojiText(String text){
		String returnTextString = text;
		// Both 4- and 5-digit codes match, as in copyEmojiText. Only lower-case hex matches.
		Pattern pattern = Pattern.compile("(\\[[a-z0-9]{4,5}\\])");
		Matcher matcher = pattern.matcher(text);
		while(matcher.find()){
			String found = matcher.group();
			// String.replace swaps every occurrence at once, so a later find of the same token
			// changes nothing. Codes that are not in the map stay as they are.
			if(EmojiMap.get(found)!=null){
				returnTextString = returnTextString.replace(found, EmojiMap.get(found));
				
			}
		}
		return returnTextString;
	}
	
	/**
	 * 将emoji编码转化为UTF-16编码
	 */
	public static String emojiUTF16Text(String text) throws UnsupportedEncodingException{
		String returnTextString = text;
		Pattern pattern = Pattern.compile("(\\[[a-z0-9]{4,5}\\])");
		Matcher matcher = pattern.matcher(text);
		while(matcher.find()){
			 String found = matcher.group();
			 
			 // Only known codes are converted, and any other lower-case hex token stays unchanged.
			 if(EmojiMap.get(found)==null){
				 continue;
			 }
			 String hex = found.replace("[","").replace("]","");
			 // Pads the code to 8 hex digits, which is 4 bytes or one UTF-32 unit. For example,
			 // "1f600" becomes "0001f600" and "263a" becomes "0000263a".
			 while(hex.length() < 8){
				 hex = "0" + hex;
			 }
			 byte[] b = HexString2Bytes(hex);
			 // With no byte-order mark, Java's UTF-32 decoder reads the bytes as big-endian, which
			 // gives a string holding the single code point.
			 String s = new String(b,"UTF-32");
			 byte[] b2 = new byte[0];
			 try {
				// Re-encodes as UTF-16BE. U+1F600 becomes the surrogate pair d83d de00, giving
				// "[d83dde00]". A code below 10000 such as "263a" comes out unchanged.
				b2 = s.getBytes("UTF-16BE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			 String foundStr = "["+bytesToHexString(b2)+"]";
			 returnTextString = returnTextString.replace(found, foundStr);
			 
		 }
		return returnTextString;
	}
	
	/**
	 * 将文字表情转化为emoji编码
	 */
	public static String demojizedText(String text){
		String returnTextString = text;
		// The class excludes '[', '^' and ']', so each match is one bracketed run with no nested
		// brackets or caret. Code tokens match too, but only keys of IEmojiMap are replaced.
		Pattern pattern = Pattern.compile("(\\[[^\\[^\\]]+\\])");
		Matcher matcher = pattern.matcher(text);
		 while(matcher.find()){
			 String found = matcher.group();
			 if(IEmojiMap.get(found)!=null){
					returnTextString = returnTextString.replace(found, IEmojiMap.get(found));
					
				}
			 
		 }
		
		return returnTextString;
	}
	
	/**
	 * 将UTF-16编码转化为emoji编码
	 */
	public static String demojizedUTF16Text(String text) throws UnsupportedEncodingException{
		String returnTextString = text;
		Pattern pattern = Pattern.compile("(\\[[^\\[^\\]]+\\])");
		Matcher matcher = pattern.matcher(text);
		 while(matcher.find()){
			 String found = matcher.group();
			 String realfound = found.replace("[","").replace("]","");
			 // For example, "d83dde00" becomes 4 bytes. Decoded as UTF-16BE this is U+1F600, which
			 // encodes as UTF-32 bytes 00 01 f6 00.
			 byte[] b = HexString2Bytes(realfound);
			 String s = new String(b,"UTF-16BE");
			 byte[] b2 = s.getBytes("UTF-32");
			 // Stripping leading zeros turns "0001f600" into "1f600", which restores the form used
			 // by the map keys.
			 String foundStr = "["+bytesToHexString(b2).replaceFirst("^0+","")+"]";
			 // The replacement happens only when the rebuilt token is a key of EmojiMap. Bracketed
			 // text whose decoding is not a known code, such as a name token, stays as it is.
			 if(EmojiMap.get(foundStr)!=null){
				 returnTextString = returnTextString.replace(found, foundStr);		
			 }
		 }
		return returnTextString;
	}
	
	   public static String bytesToHexString(byte[] src){   
	        StringBuilder stringBuilder = new StringBuilder("");   
	        // Returns null, not an empty string, for a null or empty array.
	        if (src == null || src.length <= 0) {   
	            return null;   
	        }   
	        for (int i = 0; i < src.length; i++) {   
	            int v = src[i] & 0xFF;   
	            String hv = Integer.toHexString(v);   
	            // Integer.toHexString gives one digit for values below 16, so a zero is added
	            // first. For example, 0x0a becomes "0a". The output is always lower case.
	            if (hv.length() < 2) {   
	                stringBuilder.append(0);   
	            }   
	            stringBuilder.append(hv);   
	           
	        }   
	        return stringBuilder.toString();   
	    }  
	
	  public static byte[] HexString2Bytes(String hexstr) {   
	        // 左侧补0，使长度为4的倍数
	        if(hexstr.length()%4 != 0){
	        	int rest = hexstr.length()%4;
	        	rest = 4 - rest;
	        	for(int i =0;i < rest;i ++){
	        		hexstr = "0" + hexstr; 
	        	}
	        }
	        // After padding the length is even, so the ceiling is exact. Each byte takes two
	        // characters, with the high nibble first.
	        byte[] b = new byte[(int)Math.ceil(hexstr.length()*1.0/2)];   
	        int j=0;   
	        for (int i = 0; i < b.length; i++)   
	         {   
	            char c0 = hexstr.charAt(j++);   
	            char c1 = hexstr.charAt(j++);   
	            b[i] = (byte) ((parse(c0) << 4) | parse(c1));   
	         }   
	         return b;   
	      }   
	   private static int parse(char c) {   
	        // The checks run from 'a' down because 'a' is greater than 'A', which is greater than
	        // '0'. Both a-f and A-F map to 10 through 15. A non-hex character yields the low 4
	        // bits of the arithmetic instead of an error.
	        if (c >= 'a')   
	            return (c - 'a' + 10) & 0x0f;   
	                 if (c >= 'A')   
	             return (c - 'A' + 10) & 0x0f;   
	             return (c - '0') & 0x0f;   
	  }  
	
	/**
	 * 解析emoji为文字
	 */
	public static String copyEmojiText(String text){
		String returnTextString = text;
		// Uses the same pattern, map and steps as emojiText, so both return the same result for
		// any input.
		Pattern pattern = Pattern.compile("(\\[[a-z0-9]{4,5}\\])");
		Matcher matcher = pattern.matcher(text);
		while(matcher.find()){
			String found = matcher.group();
			if(EmojiMap.get(found)!=null){
				returnTextString = returnTextString.replace(found, EmojiMap.get(found));
				
			}
		}
		return returnTextString;
	}
	
	/**
	 * 将匹配到的文字表情替换为表情图片
	 */
	public static void dealExpression(Context context,
			Spannable spannableString , String zhengze , int start, int mEmojiconSize) throws Exception {
			// zhengze comes from the caller and is matched case-insensitively against the whole
			// spannable each time, including the text before start.
			Pattern sinaPatten = Pattern.compile(zhengze , Pattern.CASE_INSENSITIVE);
			Matcher matcher = sinaPatten.matcher(spannableString);
			while(matcher.find()){
				 String key = matcher.group();
				 // Matches that begin before start were handled by an earlier call in the
				 // recursion and are skipped.
				 if (matcher.start() < start) {
					 continue;
				 }
				 // v is null when the match is not a known name. The field lookup then asks for
				 // "emoji_null". Whenever getDeclaredField finds no field, it throws
				 // NoSuchFieldException out of every level of the recursion.
				 String v = IEmojiMap.get(key);
				 // Strips the brackets, so "[1f600]" becomes "1f600" and matches the field names
				 // built in the static block.
				 if(v!=null && v.length()>2){
					 v = v.replace("[","").replace("]","");
				 }
				 int resId = Integer.parseInt(R.drawable.class.getDeclaredField("emoji_"+v).get(null).toString());
				 if(resId==0){
					 continue;
				 }
				 Drawable emoji = context.getResources().getDrawable(resId); 
				 // Gives the image a square size of mEmojiconSize in pixels, starting at the
				 // origin.
				 emoji.setBounds(0, 0, mEmojiconSize, mEmojiconSize);
				 // end is the exclusive end of the matched token and covers exactly the characters
				 // that the image replaces.
				 int end = matcher.start() + key.length();
				 ImageSpan imageSpan = new ImageSpan(emoji ,ImageSpan.ALIGN_BOTTOM);
				 
				 spannableString.setSpan(imageSpan, matcher.start(),
						 end,
						 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				 // Each call sets at most one span and then recurses from end, so the recursion
				 // depth grows with the number of tokens in the text.
				 if (end < spannableString.length()) {
				    	// 如果整个字符串还未验证完，则继续。。。
				    	dealExpression(context, spannableString,  zhengze, end,mEmojiconSize);
				 } 
				 // The recursive call has already handled everything after end, so this loop stops
				 // here instead of processing those matches again.
				 break;
			 }
	}
	
	public static SpannableString getExpressionString(Context context,
	        String str,String zhengze, int mFoot , int mEmojiconSize){
	        // The spans are set on this object, and it is returned even if dealExpression throws.
	        SpannableString spannableString = new SpannableString(str);  
		try {
	            dealExpression(context,spannableString, zhengze, 0, mEmojiconSize);  
		} catch (Exception e) {
	            // Any spans set before the exception are kept, so the caller gets a partly
	            // converted string rather than an error.
	            Log.e("dealExpression", e.getMessage());  
		}  
	        return spannableString;
	    }

}
