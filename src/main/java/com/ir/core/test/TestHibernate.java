/*
 * JUnit test that builds one shared Hibernate SessionFactory from the default configuration and
 * checks that a session can open, commit an empty transaction and close.
 */
package com.ir.core.test;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class TestHibernate extends TestCase {
	/**
	 * 共享的SessionFactory对象
	 */
	private static final SessionFactory sessionFactory;
	//使用静态初始化块来初始化sessionFactory
	static{
		// A failure here rethrows as ExceptionInInitializerError, so the class fails to load and
		// no test runs.
		try{
			sessionFactory = new Configuration().configure().buildSessionFactory();
		}	catch (Throwable ex) {
				// Make sure you log the exception, as it might be swallowed
				System.err.println("sessionFactory" + "初始化失败！" + ex);
				throw new ExceptionInInitializerError(ex);
		}
	}
	public static void main(String[] args) {
		TestRunner.run(TestHibernate.class);
	}
	/**
	 * No query is issued, so the test passes whenever the configuration and database connection
	 * work.
	 */
	public void testSelect(){
		//创建Session实例，用它来对数据库进行操作
		Session session = sessionFactory.openSession();	
		//开启事务并提交
		Transaction tx = session.beginTransaction();
		tx.commit();
		session.close();
		System.out.println("操作完毕");
	}
	
}
