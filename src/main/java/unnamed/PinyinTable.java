/*
 * Lazily created singleton that loads a properties file from the classpath and maps a character's
 * uppercase hex code to its list of readings. lookupPinyin goes through getInstance, so the file
 * is read once, on the first lookup.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PinyinTable {
	private static PinyinTable  instance;//单例模式
	private Properties properties=null;//词典属性集
	
	private PinyinTable()
	{
		loadTable();//加载词典
	}
	
	 /**
     * 查询汉字的拼音
     * @param hanziName    汉字
     * @return        由拼音组成的字符串数组
     */
	public static String[] lookupPinyin(char hanziName)
	{
		return getInstance().getPinyinArray(hanziName);//实现单例模式，只调用本类实例的getPinyinArray()
	}

	
	public static PinyinTable getInstance()
	{
		if(instance==null)
			instance=new PinyinTable();
		return instance;
	}
	
	private void loadTable()//加载数据文件的方法
	{
		try {
			//从类路径下的assets中读取词典文件
			InputStream in=new BufferedInputStream(PinyinTable.class.getResourceAsStream("/assets/unicode_to_simple_pinyin.txt"));
			properties=new Properties();
			properties.load(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String[] getPinyinArray(char hanziName)
	{
		String pinyinRaw=getPinyinRaw(hanziName);//获得原始字符串
		
		//如果词典中有该汉字，则获取其多音字
		if(pinyinRaw!=null)
		{
			// Keeps the text between the first '(' and the last ')' and splits it on commas; a raw
			// value of x(ab,cd) gives [ab, cd].
			pinyinRaw=pinyinRaw.substring(pinyinRaw.indexOf("(")+1, pinyinRaw.lastIndexOf(")"));
			return pinyinRaw.split(",");//存储所有读音	
		}
		else 
		{
			return null;
		}
	}

	private String getPinyinRaw(char hanzi)//读取词典，汉字字符转换为对应的unicode编码
	{
    	// Keys are uppercase hex with no prefix or padding: a char with code 0x4E00 becomes 4E00.
    	String uniHanZi=Integer.toHexString(hanzi).toUpperCase();
        return properties.getProperty(uniHanZi);
	}
}
