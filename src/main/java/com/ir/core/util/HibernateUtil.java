/*
 * Wraps one SessionFactory built from a given configuration path and hands each thread a single
 * reused Session until that thread closes it.
 */
package com.ir.core.util;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {
	/**
	 * SessionFactory对象，由构造方法根据配置文件创建
	 */
        public final SessionFactory sessionFactory;
	
        public HibernateUtil(String configPath){
		try{
                    // Failure is rethrown as ExceptionInInitializerError, so construction never
                    // yields an instance without a factory.
                    sessionFactory = new Configuration().configure(configPath).buildSessionFactory();
		}catch (Throwable ex) {
                    // Make sure you log the exception, as it might be swallowed
                    System.err.println("初始化sessionFactory失败：" + ex);
                    throw new ExceptionInInitializerError(ex);
		}
	}
	
	/**
	 * Per-thread session slot of this instance; each thread sees only its own value.
	 */
	public final ThreadLocal session = new ThreadLocal();
	
        public void closeSession() throws HibernateException {
                Session s = (Session) session.get();
                if (s != null)
                        s.close();
                // Clearing the slot makes the next openSession on this thread create a fresh
                // session.
                session.set(null);
        }
        
	public Session openSession() {
		Session s = (Session) session.get();
		// Returns the thread's existing session if present, so repeated calls share one session
		// until closeSession.
		if (s == null) {
                    s = sessionFactory.openSession();
                    session.set(s);
                }
		return s;
	}
	
	
	
}
