/*
 * Connects to a SQL Server database through the jTDS driver and prints the title column of every
 * row in the soft table; constructing an instance runs the whole sequence.
 */
package com.ir.core.test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class TestJDTS {
	Connection con;
	ResultSet rs;
	Statement sta;
	String driver = "net.sourceforge.jtds.jdbc.Driver";
	String url = "jdbc:jtds:sqlserver://localhost:1433/iceroom";
	String user = "dbuser";
	String pwd = "changeme";
	
	public TestJDTS(){
		init();
	}
	public static void main(String[] args) {
		new TestJDTS();
	}
	public void init(){
        try{
            // Loading the driver class registers it with DriverManager before the connection is
            // requested.
            Class.forName(driver);
            System.out.println("driver is ok!");
            con = DriverManager.getConnection(url,user,pwd);
            System.out.println("connection is ok!");
            sta = con.createStatement();
            rs = sta.executeQuery("select * from soft");
            while (rs.next())
            {
                System.out.println( rs.getObject("title"));
            }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
}
