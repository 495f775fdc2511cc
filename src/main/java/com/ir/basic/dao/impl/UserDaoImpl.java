/*
 * Builds and runs queries over UserLogin: counting and paging users by optional filters, and login
 * and name-availability checks. countUser and findUser assemble the same where clause from the
 * same filter arguments, so a total from the one matches the rows paged by the other; findUser
 * adds ordering and paging. Every query runs on the session from the injected support dao, which
 * setHibernateSupportDao must set before any call. The login checks use a Criteria and throw
 * InvalidUser when no valid row matches.
 */
package com.ir.basic.dao.impl;

import com.ir.basic.bo.UserLogin;
import com.ir.basic.dao.UserDao;
import com.ir.basic.exception.InvalidUser;
import com.ir.basic.status.UserStatus;
import com.ir.core.hibernate.HibernateSupportDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

public class UserDaoImpl implements UserDao {

	/**
	 * Supplies the open session for every query; it stays null until the setter runs.
	 */
	private HibernateSupportDao _hibernateSupportDao;

	/**
	 * Keep this where clause in step with findUser's, since callers pair the count with the page.
	 */
	@Override
	public int countUser( String userName, int typeId, int validFlag,
			Date createdDateStart, Date createdDateEnd ) {

		// 定义HQL语句
		String hql = "select count(user.Id) from UserLogin user where 1=1";

		// 若按用户名查找
		if( userName != null && !userName.trim().equals( "" ) ) {
			// The name is bound later as a named parameter wrapped in % on both sides, so "li"
			// matches any user name containing "li".
			hql = new StringBuilder().append( hql )
					.append( " and user.UserName like :userName" ).toString();
		}

		// 若按用户类别查找
		if( typeId == UserStatus.USER_TYPE_ALL.getIntValue() ) {
			// Asking for all types excludes admin-type users rather than dropping the type filter;
			// any other typeId, even one UserStatus does not define, becomes an exact match.
			hql = new StringBuilder().append( hql ).append( " and user.TypeId<>" )
					.append( UserStatus.USER_TYPE_ADMIN.getId() ).toString();
		} else {
			hql = new StringBuilder().append( hql ).append( " and user.TypeId=" ).append( typeId )
					.toString();
		}

		// 若按是否有效用户查找
		if( validFlag == UserStatus.USER_FLAG_VALID.getIntValue() ) {
			// A validFlag that is neither the valid nor the invalid value adds no condition, so
			// both kinds of user are counted.
			hql = new StringBuilder().append( hql ).append( " and user.ValidFlag=true" ).toString();
		}
		if( validFlag == UserStatus.USER_FLAG_INVALID.getIntValue() ) {
			hql = new StringBuilder().append( hql ).append( " and user.ValidFlag=false" ).toString();
		}

		// 定义日期转换格式
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

		// 若按创建起始日期查找
		if( createdDateStart != null ) {
			// The start is widened to 00:00:00 of its day, so a start at 15:30 still includes
			// users created that morning.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime( createdDateStart );
			calendar.set( Calendar.HOUR_OF_DAY, 0 );
			calendar.set( Calendar.MINUTE, 0 );
			calendar.set( Calendar.SECOND, 0 );
			// The bound is inlined as a quoted literal; the yyyy-MM-dd HH:mm:ss pattern has no
			// milliseconds, so the uncleared milliseconds field never reaches the query.
			hql = new StringBuilder().append( hql ).append( " and user.CreatedDate>='" )
					.append( sdf.format( calendar.getTime() ) ).append( "'" ).toString();
		}

		// 若按创建截止日期查找
		if( createdDateEnd != null ) {
			// The end is widened to 23:59:59 of its day, so the whole end day is included.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime( createdDateEnd );
			calendar.set( Calendar.HOUR_OF_DAY, 23 );
			calendar.set( Calendar.MINUTE, 59 );
			calendar.set( Calendar.SECOND, 59 );
			hql = new StringBuilder().append( hql ).append( " and user.CreatedDate<='" )
					.append( sdf.format( calendar.getTime() ) ).append( "'" ).toString();
		}

		// 查询统计数目
		int count = 0;
		// This repeats the test that added the :userName clause; Hibernate fails on a named
		// parameter that is left unset or set but absent, so the two tests must agree.
		if( userName != null && !userName.trim().equals( "" ) ) {
			// The count query yields one row, and its single value is cast to Integer.
			count = (Integer) _hibernateSupportDao.getOpenSession().createQuery( hql )
					.setString( "userName", "%" + userName + "%" )
					.list().get( 0 );
		} else {
			count = (Integer) _hibernateSupportDao.getOpenSession().createQuery( hql )
					.list().get( 0 );
		}

		return count;
	}

	/**
	 * Applies the same filters as countUser, then a sort column, a direction and a page window.
	 */
	@Override
	public List<UserLogin> findUser( String userName, int typeId, int validFlag,
			Date createdDateStart, Date createdDateEnd, int orderType, boolean orderAsc,
			int pageSize, int pageIndex ) {

		// 定义HQL语句
		String hql = "select user from UserLogin user where 1=1";

		// 若按用户名查找
		if( userName != null && !userName.trim().equals( "" ) ) {
			hql = new StringBuilder().append( hql )
					.append( " and user.UserName like :userName" ).toString();
		}

		// 若按用户类别查找
		if( typeId == UserStatus.USER_TYPE_ALL.getIntValue() ) {
			hql = new StringBuilder().append( hql ).append( " and user.TypeId<>" )
					.append( UserStatus.USER_TYPE_ADMIN.getId() ).toString();
		} else {
			hql = new StringBuilder().append( hql ).append( " and user.TypeId=" ).append( typeId )
					.toString();
		}

		// 若按是否有效用户查找
		if( validFlag == UserStatus.USER_FLAG_VALID.getIntValue() ) {
			hql = new StringBuilder().append( hql ).append( " and user.ValidFlag=true" ).toString();
		}
		if( validFlag == UserStatus.USER_FLAG_INVALID.getIntValue() ) {
			hql = new StringBuilder().append( hql ).append( " and user.ValidFlag=false" ).toString();
		}

		// 定义日期转换格式
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

		// 若按创建起始日期查找
		if( createdDateStart != null ) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime( createdDateStart );
			calendar.set( Calendar.HOUR_OF_DAY, 0 );
			calendar.set( Calendar.MINUTE, 0 );
			calendar.set( Calendar.SECOND, 0 );
			hql = new StringBuilder().append( hql ).append( " and user.CreatedDate>='" )
					.append( sdf.format( calendar.getTime() ) ).append( "'" ).toString();
		}

		// 若按创建截止日期查找
		if( createdDateEnd != null ) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime( createdDateEnd );
			calendar.set( Calendar.HOUR_OF_DAY, 23 );
			calendar.set( Calendar.MINUTE, 59 );
			calendar.set( Calendar.SECOND, 59 );
			hql = new StringBuilder().append( hql ).append( " and user.CreatedDate<='" )
					.append( sdf.format( calendar.getTime() ) ).append( "'" ).toString();
		}

		// 若按创建日期排序
		if( orderType == UserStatus.ORDER_CREATED_DATE.getIntValue() ) {
			// Only the two known orderType values add an order by clause; the direction appended
			// below goes after this column.
			hql = new StringBuilder().append( hql ).append( " order by user.CreatedDate" )
					.toString();
		}

		// 若按用户名排序
		if( orderType == UserStatus.ORDER_USER_NAME.getIntValue() ) {
			hql = new StringBuilder().append( hql ).append( " order by user.UserName" )
					.toString();
		}

		// 若按升序
		if( orderAsc ) {
			hql = new StringBuilder().append( hql ).append( " asc" ).toString();
		} else {// 否则降序
			hql = new StringBuilder().append( hql ).append( " desc" ).toString();
		}

		// 新建分页查询
		Query query = null;
		if( userName != null && !userName.trim().equals( "" ) ) {
			query = _hibernateSupportDao.getOpenSession().createQuery( hql )
					.setString( "userName", "%" + userName + "%" );
		} else {
			query = _hibernateSupportDao.getOpenSession().createQuery( hql );
		}

		// 设置查询的最大返回结果数和开始位置
		query.setMaxResults( pageSize );
		// pageIndex counts from zero: with pageSize 20 and pageIndex 2, rows 40 to 59 are
		// returned.
		query.setFirstResult( pageSize * pageIndex );

		// 执行查询
		return query.list();
	}

	public void setHibernateSupportDao( HibernateSupportDao hibernateSupportDao ) {
		_hibernateSupportDao = hibernateSupportDao;
	}

	/**
	 * Returns true when no user in any company has exactly this login name.
	 */
	@Override
	public boolean validLoginName( String loginName ) {

		// 定义HQL语句
		String hql = "select count(user.Id) from UserLogin user where user.LoginName=:loginName";

		// 按登录帐号查找
		int count = (Integer) _hibernateSupportDao.getOpenSession().createQuery( hql )
				.setString( "loginName", loginName ).list().get( 0 );

		return count == 0;
	}

	/**
	 * Matches the login name, the password exactly as passed (the service passes the encoded
	 * form), the company and ValidFlag true.
	 */
	@Override
	public UserLogin validUser( String loginName, String password, Integer companyId ) throws InvalidUser {

		// 新建空白Criteria
		Criteria criteria = _hibernateSupportDao.getOpenSession().createCriteria( UserLogin.class );

		// 规定查询条件
		criteria.add( Restrictions.eq( "LoginName", loginName ) );
		criteria.add( Restrictions.eq( "Password", password ) );
		criteria.add( Restrictions.eq( "CompanyId", companyId ) );
		criteria.add( Restrictions.eq( "ValidFlag", true ) );

		// 执行查询
		List<UserLogin> list = criteria.list();

		// 判断返回结果
		if( list.size() <= 0 ) {
			// Unknown login, wrong password and a disabled account all give this one message.
			throw new InvalidUser( "登录失败：用户名或密码错误！" );
		}

		// If several rows match, the first returned is used; no order is set.
		return list.get( 0 );
	}

	/**
	 * The value is bound without wildcards, so like acts as an equality test unless the caller's
	 * string holds % or _.
	 */
	@Override
	public boolean validUserName( String userName ) {

		// 定义HQL语句
		String hql = "select count(user.Id) from UserLogin user where user.UserName like :userName";

		// 按用户名查找
		int count = (Integer) _hibernateSupportDao.getOpenSession().createQuery( hql )
				.setString( "userName", userName ).list().get( 0 );

		return count == 0;
	}

	/**
	 * Same checks as the company variant but without the company condition, so a match in any
	 * company is accepted.
	 */
	@Override
	public UserLogin validUser( String loginName, String password ) throws InvalidUser {

		// 新建空白Criteria
		Criteria criteria = _hibernateSupportDao.getOpenSession().createCriteria( UserLogin.class );

		// 规定查询条件
		criteria.add( Restrictions.eq( "LoginName", loginName ) );
		criteria.add( Restrictions.eq( "Password", password ) );
		criteria.add( Restrictions.eq( "ValidFlag", true ) );

		// 执行查询
		List<UserLogin> list = criteria.list();

		// 判断返回结果
		if( list.size() <= 0 ) {
			throw new InvalidUser( "登录失败：用户名或密码错误！" );
		}

		return list.get( 0 );
	}

}
