/*
 * Command-line check of the HiveMind wiring: builds a registry from the module descriptor on the
 * classpath, looks up the BasicDao service by id and interface, then prints the user name of every
 * result returned for an EntityFilter on UserLogin.
 */
package com.ir.core.test;

import com.ir.basic.bo.UserLogin;
import com.ir.basic.bo.base.BaseUserLogin;
import com.ir.core.hibernate.basic.BasicDao;
import com.ir.core.hibernate.basic.EntityFilter;

import java.util.Iterator;
import java.util.Locale;

import org.apache.hivemind.Registry;
import org.apache.hivemind.impl.DefaultClassResolver;
import org.apache.hivemind.impl.RegistryBuilder;
import org.apache.hivemind.impl.XmlModuleDescriptorProvider;

public class TestHivemind {

	public static void main(String[] args) {
		//从classpath的META-INF目录下初始化模块描述符
		RegistryBuilder rb = new RegistryBuilder();
		
		//其中第二个参数为模块描述符文件的地址
		DefaultClassResolver cr = new DefaultClassResolver();
		// The descriptor path is resolved through the class resolver, so the file must be on the
		// classpath.
		XmlModuleDescriptorProvider mdp0 = new XmlModuleDescriptorProvider(cr,"META-INF/hivemodule.xml");
		rb.addModuleDescriptorProvider(mdp0);
		
		//构建所有模块以及服务
		Registry mr = rb.constructRegistry(Locale.getDefault());
		
		//编程接口获取BasicDao服务(按接口名称获取)
		BasicDao basic = (BasicDao)mr.getService("ir.core.hibernate.BasicDao", BasicDao.class); 
		
		EntityFilter ef = new EntityFilter(UserLogin.class);

		// Each element is cast to UserLogin, so a result of another type ends the loop with a
		// ClassCastException.
		Iterator its = basic.findEntity(ef).iterator();
		BaseUserLogin ul = null;
		while(its.hasNext()){
			ul = (UserLogin)its.next();
			System.out.println(ul.getUserName());
		}
	}

}
