/*
 * Expands a string into every spelling that can be made by choosing one pinyin reading per
 * character. getPinyinCombinations builds one candidate array per character: dictionary readings
 * from PinyinTable for Chinese characters, the character itself for ASCII letters, digits and '*',
 * and the placeholder "null!" for anything else. combineCandidates then takes the cartesian
 * product of these arrays into a set, which removes duplicate spellings.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class PinyinCombiner {
	   /**
     * 将候选字全拼音组合成字符串
     * @param hanziString    原始字符串
     * @return    所有可能拼音组成的字符串
     */
	public Set<String> getPinyinCombinations(String hanziString)
	{
		char []hanziArray=hanziString.toCharArray();
		String [][]pinyinSet=new String[hanziString.length()][];//声明存储拼音的集合
		
		//遍历每个字符，将所有拼音放入集合
		for(int i=0; i<hanziArray.length;i++)
		{
			char currentChar=hanziArray[i];
			//如果是中文则检索词典，否则将该字符直接加入集合
			if(String.valueOf(currentChar).matches("[\\u4E00-\\u9FA5]+"))	
			{
					String []pinyinArray=PinyinTable.lookupPinyin(currentChar);//检索中文拼音
					
					pinyinSet[i]=new String[pinyinArray.length];//为当前文字分配多音字的空间
					
					//遍历当前文字所有可能的读音
					for (int j=0;j<pinyinArray.length;j++)
						pinyinSet[i][j]=pinyinArray[j];
     
			}
			else{
				if((currentChar >= 'A' && currentChar <= 'Z') || (currentChar >= 'a' && currentChar <= 'z') || (currentChar >= '0' && currentChar <= '9')||(currentChar == '*'))
					pinyinSet[i]=new String[]{String.valueOf(hanziArray[i])};//保存每一个英文字符
				else
					pinyinSet[i]=new String[]{"null!"};//其他字符以占位符保存
			}
		}	
	
		return combineCandidates(pinyinSet);//组合拼音集合的元素
	}

	 /**
     * 将集合推荐字进行排序组合
     * @param candidatesSet    候选字集合
     * @return    排序组合后的结果集
     */
	private Set<String> combineCandidates(String [][]candidatesSet)
	{
		// The product of all array lengths is the number of combinations; an empty input gives 1
		// and a set holding only the empty string.
		int combineCount=1;
		
		//计算组合数,就是候选字之间两两的乘积
		for(int i=0;i<candidatesSet.length;++i)
			combineCount*=candidatesSet[i].length;
		
		Set<String> resultSet=new HashSet<String>();
		
		//循环将每个字的候选集合元素排序
		for(int i=0;i<combineCount;++i)
		{
			String resultString="";
			int temp=1;
			for(int j=0;j<candidatesSet.length;++j)
			{
				temp*=candidatesSet[j].length;//累乘计算本字可能的组合数
				// Index i is read as a mixed-radix number. With lengths 2 and 3, combineCount is
				// 6; for i 4 the first character uses (4/3)%2 = 1 and the second uses (4/1)%3 = 1,
				// so both take their second reading.
				resultString+=candidatesSet[j][(i/(combineCount/temp))%candidatesSet[j].length];
			}
			resultSet.add(resultString);//将组合结果加入集合
		}
		
		return resultSet;//返回组合集合数
	}
}
