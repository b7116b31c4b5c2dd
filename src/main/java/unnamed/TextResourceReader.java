/*
 * Loads a class-path text resource as trimmed UTF-8 and parses such text with static helpers: a
 * block between tags, a key's value, one value per line, '|' tables and comma cells. Every line
 * split looks only for "\r\n", so text with bare "\n" line endings is read as a single line. A
 * lazily created singleton seeds the shared Random. An insertion sort returns either the sorted
 * order of the original indices or the rank of each index.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class TextResourceReader {

    private static TextResourceReader reader;

	
	/**
	 * The only assignment is in the constructor, so this stays null until getInstance is first
	 * called.
	 */
	private static Random rand;

    private TextResourceReader() {
    	rand = new Random(System.currentTimeMillis());
    }

    /** 返回一个单例 */
    public static TextResourceReader getInstance() {
        if (reader == null) {
            reader = new TextResourceReader();
        }
        return reader;
    }

    /**
     * 最简单的文件读取(按 UTF-8 解码)
     * <br>适用范围：文本文档，如文本(*.txt),　网页(*.htm,*.html),　程序脚本(*.js, *.php,*.asp, *.jsp),　
     * <br>CSS 样式(*.css),　配置文件(*.ini, *.cfg),　Java Script(*.js),　 XML 文件(*.xml)等都属于文本类文件
     * <br>读取失败时异常原样抛出
     * 
     * @param filePath 需要读取的文件名
     * @return String 去除首尾空白后的文本内容
     */
    public final String readTextFile(String filePath) throws IOException {        
        String scriptText = null;
        try {
            // Class.getResourceAsStream resolves a path that has no leading '/' relative to this
            // class's package. A missing resource returns null, so the read below throws, and that
            // exception is passed on unchanged.
            InputStream is  = this.getClass().getResourceAsStream(filePath);
            System.gc();            
            // available() and one read may give only part of the file: read on to its end
            ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();
            byte[] tmpBytes = new byte[1024];
            // The loop reads 1024-byte chunks until read returns -1, so files of any length are
            // read in full.
            for (int n; (n = is.read(tmpBytes)) != -1;) {
                fileBytes.write(tmpBytes, 0, n);
            }
			is.close();
			scriptText = new String(fileBytes.toByteArray(),"UTF-8");
			scriptText = scriptText.trim();
			
			Log.print("原文件读取内容开始==>"+scriptText+"<==内容结束");
			Log.log("文本文件读取完毕!");
			Log.newLine();
			System.gc();      
			
        } catch (Throwable t) {
            // Any Throwable, including IOException, is rethrown as the same object without
            // wrapping.
            throw sneakyThrow(t);
        }
        return scriptText;
    }
    
    /**
     * 获得 "destTag:" 与 "destTag" + "End" 之间的内容(去除首尾空白)
     * 
     * @param uni_txt 需要扫描的源文本
     * @param destTag 指定的 起始表示字符
     * @return 两个标识之间的非空内容 或 null 表示不符合要求
     * <br><b>注意：</b> 起始标识和结束标识都取第一次出现的位置
     */
    public static String extractBetween(String uni_txt, final String destTag){
    			// Both tags are found by their first occurrence anywhere in the text. Example:
    			// "Map: 3 4 MapEnd" with tag "Map" takes the substring from index 4 to 9 and
    			// returns "3 4". If the end tag comes before the begin tag, substring throws.
    			// Content that is blank after trimming returns null.
    			int start_index = 0, end_index = 0; String r="";
    			final String begin = destTag+":";
    			final String end  = destTag+"End";
    		    start_index = uni_txt.indexOf(begin);
    		    end_index = uni_txt.indexOf(end);
    		    
    		    if(start_index >=0 && end_index >=0 && start_index != end_index) {
    		    	r = uni_txt.substring(start_index+begin.length(), end_index);
    		    	r = r.trim();
    		    	if(r.length()>0) return r;
    		    	return null;
    		    }
    		    Log.log("****************指定分割字符不正确****************");
    		    Log.log("找不到指定"+begin+"和"+end+"之间包裹的内容请检查源文件");
    		    return null;
    }
    
    
    /**
     * 从源文本中搜寻指定的 key 值(依次尝试原始拼写、全部小写、全部大写),
     * 如果存在就返回 key 之后到行尾的内容(去掉开头的 "=" 及首尾空白),否则返回null
     * <br><b>注意:</b>如果有多个匹配项，你将得到第一次出现的 key 的对应值
     * @param uni_txt 需要扫描的源文本
     * @param key 指定的 key值
     * @return 如果存在就返回key所对应的value值,否则返回null
     */
    public static String findValue(String uni_txt, final String key){
    			     int p[] = {0,0};//start_index,end_index
    			     String r="";
    			     final String srcKey = key;
    			    	final String mb_key =  key.toLowerCase(); //原样找不到时依次尝试全小写、全大写
    			    	final String md_key =  key.toUpperCase();	
    			     // indexOf matches anywhere, so a key that appears inside an earlier word or
    			     // value matches there first. The lower-case and upper-case forms are tried
    			     // only when the exact spelling is absent.
    			     p[0] = uni_txt.indexOf(key);
    			     if(p[0]<0){p[0] = uni_txt.indexOf(mb_key);}
    			     if(p[0]<0){p[0] = uni_txt.indexOf(md_key);}
    			     if(p[0]>=0) {
    			    	 p[0] = p[0] + key.length();
    			    	 // The value runs up to the next "\r\n", or to the end of the text if
    			    	 // there is none. Example: "speed = 5\r\nhp=3" with key "speed" gives " =
    			    	 // 5", and after trimming and dropping '=' the result is "5".
    			    	 p[1] = uni_txt.indexOf("\r\n", p[0]);
    			    	 if(p[1]>=0) r = uni_txt.substring(p[0], p[1]);
    			    	 else r = uni_txt.substring(p[0]);
    			    	 r = r.trim();
    			    	 if(r.startsWith("=")) {
    			    		 r = r.substring(1);
    			    		 r = r.trim();
    			    		 
    			    		 Log.log("该键 "+srcKey+" 对应的值为:"+r);
    			    		 return r;
    			    	 }
    			    	 Log.log("该键 "+srcKey+" 对应的值为:"+r);
    			    	 return r;//没有等号时返回键之后的整行内容
    			     }
    			     Log.log("搜索不到指定键\""+srcKey+"\",原始拼写及全部大写或全部小写均尝试失败");
    			     return null;
    			     
    }
    
    /**
     * 按行拆分源文本: 含 "=" 的行取 "=" 右边的内容, 否则取整行;
     * 以 "/" 开头的内容视为注释被忽略, 长度不超过 1 的行(最后一行除外)被跳过
     * @param uni_txt 需要扫描的源文本
     * @return 各行内容
     */
    public static String[] readLines(String uni_txt){
  	  final Vector tmpList = new Vector();
	  		    	uni_txt = uni_txt.trim();
	  		    	
	  		    	int start_index = 0, end_index = 0, value_index=0, len_index = uni_txt.length();
	  		       String kr="";
	  		    while(len_index > start_index){
	  		    	// Only lines ended by "\r\n" are handled in this loop; the text after the last
	  		    	// one is handled below. A line of 0 or 1 characters is skipped.
	  		    	if((end_index = uni_txt.indexOf("\r\n",start_index))>0) {
	  		    		if(end_index - start_index <=1) {
	  		    			start_index = end_index+2;
	  		    			continue;
	  		    		}
	  		    		// indexOf may find an '=' on a later line, so value_index < end_index
	  		    		// keeps the split on the current line. Example: "a=1\r\nbc\r\n//x" yields
	  		    		// {"1","bc"}, and the comment line is dropped.
	  		    		if((value_index  = uni_txt.indexOf('=', start_index))>0 && value_index < end_index) {
		  		    		kr = uni_txt.substring(value_index+1, end_index);
		  		    		kr = kr.trim();
		  		    		Log.log("去除\"=\"号和之前内容后,行内容为:**=>"+kr+"<=**");
		  		    		if(!kr.startsWith("//") && !kr.startsWith("/")) {
			  		    		tmpList.addElement(kr);
		  		    		}

	  		    		}else {
	  		    			kr = uni_txt.substring(start_index,end_index);
	  		    			kr = kr.trim();
	  		    			Log.log("去除\"=\"号和之前内容后,行内容为:**=>"+kr+"<=**");
		  		    		if(!kr.startsWith("//") && !kr.startsWith("/")) {
			  		    		tmpList.addElement(kr);
		  		    		}
	  		    		}
	  		    		start_index	 = end_index+2;
  		    		} else break;
	  		    }
  		    	
	  		    // The final line has no length filter, so empty input returns {""}.
	  		    if((value_index  = uni_txt.indexOf('=', start_index))>0) {
	  		    	kr = uni_txt.substring(value_index+1);
	  		    	kr = kr.trim();
	  		    	Log.log("去除\"=\"号和之前内容后,行内容为:**=>"+kr+"<=**");
	  		    	if(!kr.startsWith("//") && !kr.startsWith("/")) {
			    		tmpList.addElement(kr);
		    		}
	  		    }else {
		  		    kr = uni_txt.substring(start_index);
		  		    kr = kr.trim();
		  		    if(!kr.startsWith("//") && !kr.startsWith("/")) {
			    		tmpList.addElement(kr);
		    		}
	  		    }
  		    	
	  				String[] s = new String[tmpList.size()]; 
	  				tmpList.copyInto (s);
	  						    	
	  				System.gc();
	  				return s;
  }
    
    /**
     * 从源文本中按行将数据保存到String 双重数组里:
     * "=" 左边(若有)为第一列, 右边按 "|" 分列, 相邻 "|" 之间的空元素被跳过;
     * 以 "/" 开头的行视为注释被忽略, 长度不超过 1 的行(最后一行除外)被跳过
     * @param uni_txt 需要扫描的源文本
     * @param rn 未使用
     * @param barns 未使用
     * @return 每行一个字符串数组, 源文本为空时返回 null
     */
    public static String[][] parseTable(String uni_txt, final char rn, final char barns){
			final Vector tempVector = new Vector();final Vector tempVector2 = new Vector();
			    	uni_txt = uni_txt.trim();
			    	// Empty or blank text returns null. Rows may differ in length, and maxColumn
			    	// is only logged.
			    	if(uni_txt.length()<1) return null;
			    	
			    	int start_index = 0, end_index = 0, value_index=0, len_index = uni_txt.length(), maxColumn=0;
					String kr="";
			    do {
			    	if((end_index = uni_txt.indexOf("\r\n",start_index))>0) {
			    		if(end_index - start_index >1) {
				    		kr =  uni_txt.substring(start_index, end_index).trim();

							if(kr.startsWith("//") || kr.startsWith("/")) 
				    		{
				    			start_index = end_index+2;
				    			// In a do-while, continue jumps to the loop condition, so
				    			// start_index must be advanced first or the same comment line
				    			// would be read again.
				    			continue;
				    		}
							
							// Only an '=' after the first character splits off a first column.
							// Example: "hero = 3|5||7" gives {"hero","3","5","7"}, with the empty
							// field between "||" skipped.
							if((value_index  = kr.indexOf('=')) > 0) {
								tempVector2.addElement(kr.substring(0,value_index).trim());
								kr = kr.substring(value_index+1).trim();
			  		    	}
							
			    			int cidx =0;//分割序号
			    			do {
			    				if((value_index  = kr.indexOf('|',cidx)) - cidx > 0) {
			    					tempVector2.addElement(kr.substring(cidx,value_index).trim());
			    					cidx = value_index+1;
			    				} else if(value_index > 0 && value_index == cidx) {
			    					cidx = value_index+1;//跳过相邻 "||" 之间的空元素
			    				}
			    			} while(value_index > 0 && cidx < kr.length());
			    			if(cidx < kr.length()) tempVector2.addElement(kr.substring(cidx).trim());
			    			if(maxColumn<tempVector2.size())maxColumn=tempVector2.size();
							String[] s12 = new String[tempVector2.size()]; 
							tempVector2.copyInto (s12);tempVector2.removeAllElements();
							tempVector.addElement(s12);
			    		}
			    		start_index = end_index+2;//舍弃换行符2位
		    		}
			    } while(end_index > 0 && start_index < len_index);

		    	// The text after the last "\r\n" becomes the final row, even when it is only one
		    	// character long. It is dropped only if it starts with '/'.
		    	kr = uni_txt.substring(start_index).trim();
		    	if(!kr.startsWith("//") && !kr.startsWith("/")) {
			    	if((value_index  = kr.indexOf('=')) > 0) {
			    		tempVector2.addElement(kr.substring(0,value_index).trim());
						kr = kr.substring(value_index+1).trim();
	  		    	}

	    			int cidx =0;//分割序号
	    			do {
	    				if((value_index  = kr.indexOf('|',cidx)) - cidx > 0) {
	    					tempVector2.addElement(kr.substring(cidx,value_index).trim());
	    					cidx = value_index+1;
	    				} else if(value_index > 0 && value_index == cidx) {
	    					cidx = value_index+1;//跳过相邻 "||" 之间的空元素
	    				}
	    			} while(value_index > 0 && start_index < len_index);
	    			if(cidx < kr.length()) tempVector2.addElement(kr.substring(cidx).trim());
	    			if(maxColumn<tempVector2.size())maxColumn=tempVector2.size();
					String[] s12 = new String[tempVector2.size()]; 
					tempVector2.copyInto (s12);tempVector2.removeAllElements();
					tempVector.addElement(s12);
		    	}
				
				String str[][] = new String[tempVector.size()][];
				Log.log("数据总行数(元素数) ="+str.length+"  数据最大列数(元素最高属性数)="+maxColumn);
				tempVector.copyInto (str);
				return str;
    }
    
    
    /**
     * 按半角逗号拆分字符串, 各元素去除首尾空白, 相邻逗号之间的空元素被跳过
     * <br>例：<br>
     *   
     *  		  甲,乙,丙 => {"甲", "乙", "丙"}
     *  
     * @param cell			需要分解的源列
     * @param rxn			未使用
     * @return 拆分结果; 不含逗号或逗号在首位时返回只含原字符串的数组; cell 为空时返回 null
     */
    public static String[] splitCsv(String cell, final char rxn) {
    		if(cell == null  || cell.length()<1) return null;
    		int start = 0, begin = 0; String k;
    		 // If there is no comma, or the comma is the first character, the result is the
    		 // untrimmed cell as its only element.
    		 if(cell.indexOf(',')<1){
    			 return new String[]{cell};
    		 }else {
		    		 final Vector tmpL = new Vector();
		    		begin = 0;
		    		 do {
		    			 if(	(start = cell.indexOf(',', begin) ) - begin > 0
		    			){	//相邻的逗号之间没有内容则不加入
		    				tmpL.addElement(cell.substring(begin,start).trim());
		    				begin = start +1;
		    			} else if(start == begin) {
		    				begin = start +1;//跳过相邻逗号之间的空元素
		    			}
		    		} while(start>0 && begin < cell.length());
		    		 // The part after the last comma is always added, even when it is empty.
		    		 // Example: "a, b,,c" gives {"a","b","c"}, while "a," gives {"a",""}.
		    		 k = cell.substring(begin).trim();
							tmpL.addElement(k);
		    		
		    		 String[] s = new String[tmpL.size()]; 
		    		 tmpL.copyInto (s);
		    		 return s;
    		 }
     } 
    
    /**
     * 返回单例构造时以 System.currentTimeMillis() 为种子创建的随机数对象
     * 
     * @return 随机数对象; 尚未调用 getInstance() 时为 null
     */
    public final static Random getRandom() {
    	
    	return rand;
    }
    
    /**
     * 插入排序(升序), arr 本身也被排序
     * @param arr 待排序的数组
     * @param top 未使用
     * @param isTwoDimension 为 true 时返回每个原下标对应的名次, 否则返回排序后各位置的原下标
     * @return 下标数组
	*/
      public static int[] sortIndices(long[] arr, boolean top, boolean isTwoDimension) {
		   // reslut[0] starts as 0..n-1 and is moved alongside arr, and temp_i is the original
		   // index of the element being inserted. Because the comparison is strict, a later
		   // duplicate is placed before an earlier one. Example: {30,10,20} sorts arr to
		   // {10,20,30} and returns {1,2,0}, or the ranks {2,0,1} when isTwoDimension is true.
		   int length = arr.length;int[][] reslut = new int[2][length];int i = 0;
		  for(i = 0; i < reslut[0].length; i++) reslut[0][i] = i;
		  long temp = 0;int temp_i = 0;int j = 1;
		  for(; j < arr.length; j++) { 
			   for(temp = arr[j],i = j - 1,temp_i = reslut[0][i+1];i >= 0;i--) {
				   if(temp > arr[i]) {//升序
					   arr[i+1] = temp; 
					   reslut[0][i+1] = temp_i;
					   break; 
				   }
				   
				   arr[i+1] = arr[i]; 
				   reslut[0][i+1] = reslut[0][i];
				   if(i == 0){
					   arr[i] = temp; 
					   reslut[0][i] = temp_i;
				   }
			   }
		   }
		   
		   if(!isTwoDimension) {
			   return reslut[0]; 
		   }
		   for(i = 0; i < reslut[0].length; i++) {
				   reslut[1][reslut[0][i]] = i;
		   }
		   
		  return reslut[1];
	  }

    /** 不声明受检异常而原样抛出 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception escapes without being
        // declared. The RuntimeException return type lets callers write "throw sneakyThrow(t)",
        // although the method never returns.
        throw (T) thrown;
    }
    
}
