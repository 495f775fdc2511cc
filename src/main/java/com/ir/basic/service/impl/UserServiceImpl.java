/*
 * Manages users by combining BasicDao for filters, loads and HQL updates with UserDao for login
 * and availability checks. Passwords go through EncodeStr.getEncodePassword before they are stored
 * or compared, so stored and presented values take the same transform. saveOrUpdateUser checks
 * that the login name and user name are free within the company, then either inserts a new user or
 * copies chosen fields onto the stored one. Both DAOs are injected by setters and must be set
 * before use.
 */
package com.ir.basic.service.impl;

import com.ir.basic.bo.UserLogin;
import com.ir.basic.dao.UserDao;
import com.ir.basic.exception.InvalidUser;
import com.ir.basic.service.UserService;
import com.ir.basic.status.UserStatus;
import com.ir.core.hibernate.basic.BasicDao;
import com.ir.core.hibernate.basic.EntityFilter;
import com.ir.core.util.EncodeStr;

import java.util.Date;
import java.util.List;

public class UserServiceImpl implements UserService {

	private BasicDao basicDao;
	private UserDao userDao;

	// 转义HQL字符串常量中的单引号
	private static String escapeHql( String value ) {
		// Doubling each single quote keeps the value inside the quoted HQL literal, so O'Neil
		// becomes O''Neil; null is returned as is and then concatenates as the text null.
		return value == null ? null : value.replace( "'", "''" );
	}

	@Override
	public void deleteUser( String Id ) {
		basicDao.delete( UserLogin.class, Id );
	}

	@Override
	public List<UserLogin> findAllUser() {
		return basicDao.load( UserLogin.class );
	}

	@Override
	public List<UserLogin> findUserByCompany( Integer companyId ) {
		EntityFilter filter = new EntityFilter( UserLogin.class );
		filter.addEqual( "CompanyId", companyId );
		return basicDao.findEntity( filter );
	}

	@Override
	public UserLogin findUserById( String Id ) {
		return (UserLogin) basicDao.load( UserLogin.class, Id );
	}

	@Override
	public List<UserLogin> findUserByType( Integer typeId ) {
		EntityFilter filter = new EntityFilter( UserLogin.class );
		// A null typeId lists users of every type; the result is ordered by UserName either way.
		if( typeId != null ) {
			filter.addEqual( "TypeId", typeId );
		}
		filter.addOrder( "UserName", true );
		return basicDao.findEntity( filter );
	}

	@Override
	public void initPassword( String Id ) {
		// Sets a fixed default password, encoded the same way as on save, so the login checks
		// accept the default typed in clear.
		String hql = "update UserLogin set Password='" + EncodeStr.getEncodePassword( "123456" )
				+ "' where Id='" + escapeHql( Id ) + "'";
		basicDao.update( hql );
	}

	@Override
	public void publishUser( String Id, boolean validFlag ) {
		// The boolean concatenates as the literal true or false.
		String hql = "update UserLogin set ValidFlag=" + validFlag + " where Id='" + escapeHql( Id ) + "'";
		basicDao.update( hql );
	}

	/**
	 * A null Id inserts the given user; otherwise Id names the stored row to update.
	 */
	@Override
	public UserLogin saveOrUpdateUser( String Id, UserLogin user ) throws InvalidUser {

		// 用户名是否重复
		EntityFilter filter0 = new EntityFilter( UserLogin.class );
		// Uniqueness is scoped by company, so the same login name may exist in another company.
		filter0.addEqual( "LoginName", user.getLoginName() );
		filter0.addEqual( "CompanyId", user.getCompanyId() );
		// Rows belonging to the user being updated are ignored, so saving a user with an unchanged
		// name passes.
		if( takenByOther( basicDao.findEntity( filter0 ), Id ) ) {
			throw new InvalidUser( "操作失败：此用户名已被注册！" );
		}

		// 昵称是否重复
		EntityFilter filter1 = new EntityFilter( UserLogin.class );
		filter1.addEqual( "UserName", user.getUserName() );
		filter1.addEqual( "CompanyId", user.getCompanyId() );
		if( takenByOther( basicDao.findEntity( filter1 ), Id ) ) {
			throw new InvalidUser( "操作失败：此昵称已被注册！" );
		}

		// 若id为null则为新建
		if( Id == null ) {

			// 用户类别是否未指定
			if( user.getTypeId() == null ) {
				throw new InvalidUser( "未指定用户类型！" );
			}

			// 若用户类别不是系统管理员
			if( user.getTypeId() != UserStatus.USER_TYPE_ADMIN.getIntValue() ) {

				// 是否未指定所属公司
				if( user.getCompanyId() == null ) {
					throw new InvalidUser( "未指定所属公司！" );
				}

			}

			// 密码加密
			user.setPassword( EncodeStr.getEncodePassword( user.getPassword() ) );

			// 创建时间
			Date date = new Date();
			user.setCreatedDate( date );

			// 是否有效
			user.setValidFlag( true );

			// 保存新建的用户
			basicDao.save( user );

			return user;

		}

		// The update copies only login name, company (kept when null is given), password and user
		// name; the type, valid flag, creation time and safety fields keep their stored values.
		UserLogin oldUser = (UserLogin) this.basicDao.load( UserLogin.class, Id );
		oldUser.setLoginName( user.getLoginName() );
		oldUser.setCompanyId( user.getCompanyId() == null ? oldUser.getCompanyId() : user
				.getCompanyId() );
		// A null password keeps the stored one; a given one arrives in clear and is encoded here.
		if( user.getPassword() != null ) {
			oldUser.setPassword( EncodeStr.getEncodePassword( user.getPassword() ) );
		}
		oldUser.setUserName( user.getUserName() );
		this.basicDao.update( oldUser );

		return oldUser;

	}

	// 是否有其他用户（非Id对应的用户）占用
	private static boolean takenByOther( List<UserLogin> list, String Id ) {
		// Returns true at the first row whose id differs from Id, and with a null Id any row
		// counts: for rows A and B with Id A, B makes it true.
		for( UserLogin u : list ) {
			if( Id == null || !Id.equals( u.getId() ) ) {
				return true;
			}
		}
		return false;
	}

	public void setBasicDao( BasicDao basicDao ) {
		this.basicDao = basicDao;
	}

	public void setUserDao( UserDao userDao ) {
		this.userDao = userDao;
	}

	@Override
	public void updateUserIdentification( String userId, String identification ) {
		// Both values are quoted through escapeHql before being placed in the literal.
		String hql = "update UserLogin set Identification='" + escapeHql( identification )
				+ "' where Id='" + escapeHql( userId ) + "'";
		basicDao.update( hql );
	}

	@Override
	public void updateUserSafetyEmail( String userId, String safetyEmail ) {
		String hql = "update UserLogin set SafetyEmail='" + escapeHql( safetyEmail )
				+ "' where Id='" + escapeHql( userId ) + "'";
		basicDao.update( hql );
	}

	@Override
	public boolean validLoginname( String loginName ) {
		return userDao.validLoginName( loginName );
	}

	@Override
	public UserLogin validUser( String loginName, String password ) throws InvalidUser {
		// The DAO compares against the stored encoded value, so the clear password is encoded
		// first.
		return userDao.validUser( loginName, EncodeStr.getEncodePassword( password ) );
	}

	@Override
	public UserLogin validUserBySafety( String loginName, String safetyQuestion,
			String safetyAnswer ) throws InvalidUser {

		// Login name, question and answer are compared as given, without the password encoding.
		EntityFilter filter = new EntityFilter( UserLogin.class );
		filter.addEqual( "LoginName", loginName );
		filter.addEqual( "SafetyQuestion", safetyQuestion );
		filter.addEqual( "SafetyAnswer", safetyAnswer );

		List<UserLogin> list = basicDao.findEntity( filter );

		if( list.size() == 0 ) {
			throw new InvalidUser( "密保问题答案错误！" );
		}

		// The first of several matching rows is returned; no order is set.
		return list.get( 0 );
	}

	@Override
	public UserLogin validUserBySuper( String loginName, String passwordSuper ) throws InvalidUser {

		EntityFilter filter = new EntityFilter( UserLogin.class );
		filter.addEqual( "LoginName", loginName );
		// The super password is compared as given, without encoding.
		filter.addEqual( "PasswordSuper", passwordSuper );

		List<UserLogin> list = basicDao.findEntity( filter );

		if( list.size() == 0 ) {
			throw new InvalidUser( "超级密码错误！" );
		}

		return list.get( 0 );
	}

	@Override
	public boolean validUserName( String userName ) {
		return userDao.validUserName( userName );
	}

	@Override
	public UserLogin validUser( String loginName, String password, Integer companyId ) throws InvalidUser {
		// Same as the two-argument check, with the company added as a condition.
		return userDao.validUser( loginName, EncodeStr.getEncodePassword( password ), companyId );
	}

}
