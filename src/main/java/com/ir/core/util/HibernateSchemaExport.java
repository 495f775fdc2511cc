/*
 * Creates the database tables from the mappings in a file-based Hibernate configuration, then
 * opens a session and commits an empty transaction to confirm the schema is usable. The session
 * and factory are closed in that order in every case.
 */
package com.ir.core.util;

import java.io.File;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.classic.Session;
import org.hibernate.tool.hbm2ddl.SchemaExport;

public class HibernateSchemaExport {

	public static void main(String[] args) {
		/**
		 * 构建或更新数据库表，用于定型模型
		 */
			Transaction tx = null;
			Session s = null;
			SessionFactory sf = null;
			try{
				//加载hibernate_mysql.cfg.xml直接得到Configuration对象--》sessionFactory对象
				File xml = new File("src/hibernate_mysql.cfg.xml");
				// create(true, true) prints the DDL and also runs it against the database.
				Configuration cfg = new Configuration().configure(xml);
                //下面一句将表结构导出到数据库
			    new SchemaExport(cfg).create(true,true);
                //创建sessionFactory对象
			    sf = cfg.buildSessionFactory();
				//开启与数据库的连接的Hibernate session对象
				s = sf.openSession();
				tx = s.beginTransaction();
				tx.commit();
			}catch(HibernateException e){
				e.printStackTrace();
				try{
					if(tx!=null)
						tx.rollback();
				}catch(HibernateException e1){
					e1.printStackTrace();
				}
			}finally{
				// The session closes before its factory, which must outlive its sessions.
				if(s!=null)
					s.close();
				if(sf!=null)
					sf.close();
			}
		}
	}
