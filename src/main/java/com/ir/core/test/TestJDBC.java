/*
 * Connects to a MySQL server without selecting a database, creates the b_iic database if it is
 * absent, switches to it, then reads a SQL text file into one string and prints it.
 */
package com.ir.core.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class TestJDBC {
	Connection con;
	ResultSet rs;
	Statement sta;
	String driver = "org.gjt.mm.mysql.Driver";
	String url = "jdbc:mysql://127.0.0.1/";
	String user = "root";
	String pwd = "changeme";
	
	/**
	 * The constructor runs init, so constructing an instance performs the whole connect and read
	 * sequence.
	 */
	public TestJDBC(){
		init();
	}
	public static void main(String[] args) {
		new TestJDBC();
	}
	public void init(){
        try{
            Class.forName(driver);
            System.out.println("driver is ok!");
            con = DriverManager.getConnection(url,user,pwd);
            System.out.println("connection is ok!");
            sta = con.createStatement();
            
            sta.execute("CREATE DATABASE /*!32312 IF NOT EXISTS*/ `b_iic`;");
            // The database is created first so that this switch cannot fail on a fresh server.
            sta.execute("use b_iic");
            
            File f = new File("c:/deangi.sql");
            BufferedReader br = new BufferedReader(new FileReader(f));
            String strs="";
            String tmp = null;
            // readLine strips line endings, so a newline is re-added to keep the text's line
            // structure.
            while( (tmp=br.readLine()) != null){
            	strs +=tmp+"\n";
            }
            br.close();
            System.out.println(strs);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
}
