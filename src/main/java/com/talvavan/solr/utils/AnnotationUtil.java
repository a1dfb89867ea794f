/*
 * Reads @SolrAnnotation markers on a class's own declared fields, and copies property values
 * between beans through cglib BeanMap. The three map methods and getAnnotationTitle each scan
 * getDeclaredFields, so fields inherited from a superclass are never seen. getAnnotationData uses
 * getAnnotationTitle's field names as a whitelist when copying each source object into a fresh
 * instance. copyProperties and createBean work by property name through BeanMap and do not look at
 * the annotation at all.
 */
package com.talvavan.solr.utils;

import com.talvavan.solr.annotation.SolrAnnotation;
import com.talvavan.solr.basic.Constant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.cglib.beans.BeanMap;

/**
 * NUMBER_ZERO and other constants come from the implemented Constant interface rather than being
 * declared here.
 */
public class AnnotationUtil implements Constant{
	/**
	 * <p>description:
	 * 获取封装对象注解属性--标题，例如 @SolrAnnotation("名称")
	 * 返回 【{password=用户密码, id=主键,UUID, userName=用户名称}】</p>
	 * @param className
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static Map<String, Object> getAnnotationTitleMap(Class className) throws IllegalArgumentException, IllegalAccessException{
		// Only fields declared directly on this class are scanned; a marker on a superclass field
		// is ignored.
		Field[] f = className.getDeclaredFields();
		int size =f.length;
		// LinkedHashMap keeps entries in the order getDeclaredFields returns them, which the JVM
		// does not promise to match source order.
		Map<String, Object> map = new LinkedHashMap<String, Object>(size);
		if(null !=f && size>NUMBER_ZERO){
			for (int i = 0; i < size; i++) {
				Field field = f[i];
				String fieldName = field.getName();
				SolrAnnotation td=field.getAnnotation(SolrAnnotation.class);
				// Fields without the annotation are skipped, so a class with none yields an empty
				// map rather than null.
				if(null!=td)
					map.put(fieldName,td.value());
			}
		}
		return map;
	}
	
	/**
	 * <p>description:
	 * 获取封装对象注解属性--标题，例如 @SolrAnnotation("名称")
	 * 返回 【{用户密码=password, 主键,UUID=id, 用户名称=userName}】</p>
	 * @param className
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static Map<String, Object> getTitleValueMap(Class className) throws IllegalArgumentException, IllegalAccessException{
		// This is the inverse of getAnnotationTitleMap: the keys are annotation values.
		Field[] f = className.getDeclaredFields();
		int size =f.length;
		Map<String, Object> map = new LinkedHashMap<String, Object>(size);
		if(null !=f && size>NUMBER_ZERO){
			for (int i = 0; i < size; i++) {
				Field field = f[i];
				String fieldName = field.getName();
				SolrAnnotation td=field.getAnnotation(SolrAnnotation.class);
				// If two fields carry the same annotation value, the later field overwrites the
				// earlier one, so the map can be smaller than the annotated field count.
				if(null!=td)
					map.put(td.value(),fieldName);
			}
		}
		return map;
	}
	
	/**
	 * <p>description:
	 * 获取封装对象注解属性--标题，例如 @SolrAnnotation("名称")
	 * 返回 属性名=注解值，例如 【{password=用户密码, userName=用户名称}】</p>
	 * @param clazz
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static Map<String, Object> getTitleType(Class clazz) throws IllegalArgumentException, IllegalAccessException{
		// This builds the same fieldName-to-value map as getAnnotationTitleMap.
		Field[] f=clazz.getDeclaredFields();
		int size = f.length;
		Map<String, Object> map = new LinkedHashMap<String, Object>(size);
		if(null!=f && size>NUMBER_ZERO)
			for (int i = 0; i < size; i++) {
				Field field = f[i];
				String fieldName = field.getName();
				SolrAnnotation td = field.getAnnotation(SolrAnnotation.class);
				if(null!=td)
					map.put(fieldName,td.value());
			}
		return map;
		}
	
	/**
	 * <p>description:
	 * 获取带有 @SolrAnnotation 注解的属性名称数组</p>
	 * @param className
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static Object[] getAnnotationTitle(Class className) throws IllegalArgumentException, IllegalAccessException{
		Field[] f = className.getDeclaredFields();
		// A HashSet drops declaration order, so the returned array order is unspecified.
		Set<String>fieldNames =new HashSet<String>(50);
		int size =f.length;
		if(null !=f && size>NUMBER_ZERO){
			for (int i = 0; i < size; i++) {
				Field field = f[i];
				String fieldName = field.getName();
				SolrAnnotation td=field.getAnnotation(SolrAnnotation.class);
				if(null!=td)
					fieldNames.add(fieldName);
			}
		}
		return fieldNames.toArray();
	}
	
	/**
	 * <p>description:
	 * 截取存在注解的属性集合
	 * 对每条数据创建一个实体对象，只拷贝带注解的属性值，返回对应的 BeanMap 集合</p>
	 * @param className 实体对象,注解标识
	 * @param dataList 数据集合
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InstantiationException 
	 */
	public static List<BeanMap> getAnnotationData(Class className,Collection<Object> dataList) throws IllegalArgumentException, IllegalAccessException, InstantiationException{
		// The annotated names act as a whitelist of property names to copy.
		Object[] titles =getAnnotationTitle(className);
		// A null dataList gives an empty list; the annotation check below still runs first.
		List<BeanMap> data=new ArrayList<BeanMap>(null==dataList ? NUMBER_ZERO : dataList.size());
		if(null==titles || titles.length==NUMBER_ZERO){
			throw new IllegalArgumentException( className.getName()+" Does not contain ExcelAnnotation!");
		}else{
			if(null!=dataList && NUMBER_ZERO< dataList.size()){
				for(Object o:dataList){
					// A new target is created for each element, which needs an accessible no-arg
					// constructor; unmatched properties keep their default values.
					BeanMap bg=BeanMap.create(className.newInstance());
					//获取实体映射属性
					BeanMap sourceMap=BeanMap.create(o);
					// The source may be any bean class; values are matched only by property name.
					sourceMap.setBean(o);
					Set<Map.Entry> entries =sourceMap.entrySet();
					Object  key = null;
					for (Map.Entry entry:entries) {
						//属性
						key = entry.getKey();
						//包含注解
						if(null !=titles && titles.length>NUMBER_ZERO){
							for (Object objTitle:titles){
								// A value is copied only if the name is annotated on className and
								// the target BeanMap exposes that property.
								if(key.equals(objTitle) && bg.containsKey(key)){
									bg.put(key, entry.getValue());
									break;
								}
							}
						}
					}
					data.add(bg);
				}
			}
		}
		return data;
	}
	
	
	
	/**
	 * <p>description:
	 *  * 拷贝对象属性值
	 * 注：不是拷贝指定的对象而是， 指定属性数据以源数据为基准
	 * 例如：描述字段 --》说明字段
	 * </p>
	 * @param bean 目标对象
	 * @param origin 源数据对象
	 * @param properties	需要拷贝的属性
	 */
	public static void copyProperties(Object bean, Object origin,String[] properties) {
		//将老的数据内容copy到新的数据里面去
		BeanMap beanMap = BeanMap.create(bean);
		//获取实体映射属性
		BeanMap originMap =BeanMap.create(origin);
		Set<Map.Entry> entries =originMap.entrySet();
		Object  key = null;
		for (Map.Entry entry:entries) {
			//属性
			key = entry.getKey();
			// With a non-empty list, only the listed names are copied; e.g. properties {"remark"}
			// copies just origin.remark into bean.remark.
			if(null !=properties && properties.length>NUMBER_ZERO){
				//包含注解
				for (String title:properties){
					if(key.equals(title)){
						if(beanMap.containsKey(key))
						beanMap.put(key, entry.getValue());
						break;
					}
				};
			}else{
				// With no list, every property that both beans share is copied.
				if(beanMap.containsKey(key))
				beanMap.put(key, entry.getValue());
			}
		}
	}
	
	/**
	 * <p>description
	 * 根据索引进行创建对象并初始化对象数据</p>
	 * @param clazz 类型
	 * @param valueMap 数据
	 * @param tarProperties 目标属性
	 * @param srcProperties 源数据字段名称
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static<T>  T createBean(Class<T> clazz,Map<String, Object> valueMap,String[] tarProperties,String[] srcProperties) throws InstantiationException, IllegalAccessException{
		//创建实例
		T t = clazz.newInstance();
		// Direct (non-dotted) targets are written through this single map over the new instance.
		BeanMap mapBean = BeanMap.create(t);
		//属性为空或长度为0
		if(null ==tarProperties || tarProperties.length<1){
			return t;
		}
		//源数据字段为空或长度为0
		if(null==srcProperties || srcProperties.length<1){
			return t;
		}
		
		// index pairs tarProperties[i] with srcProperties[i] by position, so srcProperties must be
		// at least as long as tarProperties or the lookup goes out of bounds.
		Object obj = null;
		Object val = null;
		Object[] objArr =null;
		int index=0;
		int k = 0;
		//初始化属性值
		for(String _tarProperty :tarProperties){
			//包含嵌套属性层次路径
			if(_tarProperty.contains(".")){
				// Example: "dept.name" splits into {"dept","name"}; the loop runs once, so obj =
				// t.dept, k becomes 1, and name is then set on that dept object.
				objArr =_tarProperty.split("\\.");
				obj=t;
				k=0;
				// Each intermediate object along the path must already be non-null, because the
				// walk only reads getters and never creates missing objects.
				do{
					obj = BeanMap.create(obj).get(objArr[k++]);
				}while(k<(objArr.length-1));
				//obj 为路径中最后一个字段所在的对象
				//为最后一个字段设置属性值
				BeanMap.create(obj).put(objArr[k],valueMap.get(srcProperties[index++]));
			}else{
				// A key missing from valueMap gives null, which is then written to the property.
				val=valueMap.get(srcProperties[index++]);
				mapBean.put(_tarProperty,val);
			}
		}
		
		return t;
	}
}
