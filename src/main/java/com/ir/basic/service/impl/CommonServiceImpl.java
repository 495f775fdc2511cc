/*
 * Read-only lookups of nation and region codes through the injected BasicDao. A region whose id
 * ends in "0000" is treated as a province, and the other regions sharing its first two characters
 * as its cities. setBasicDao must run before any lookup.
 */
package com.ir.basic.service.impl;

import com.ir.basic.bo.NationCode;
import com.ir.basic.bo.RegionCode;
import com.ir.basic.service.CommonService;
import com.ir.core.hibernate.basic.BasicDao;
import com.ir.core.hibernate.basic.EntityFilter;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.MatchMode;

public class CommonServiceImpl implements CommonService {

	private BasicDao basicDao;

	@Override
	public List<NationCode> findAllNation() {
		return basicDao.load( NationCode.class );
	}

	@Override
	public List<RegionCode> findAllProvince() {
		EntityFilter filter = new EntityFilter( RegionCode.class );
		// MatchMode.END keeps only ids ending in "0000", the province rows.
		filter.addLike( "Id", "0000", MatchMode.END );
		return basicDao.findEntity( filter );
	}

	@Override
	public List<RegionCode> findCityByProvince( String regionCode ) {
		EntityFilter filter = new EntityFilter( RegionCode.class );
		// regionCode must be non-null and at least two characters; only its first two are used, so
		// any code inside a province gives the same list.
		filter.addLike( "Id", regionCode.substring( 0, 2 ), MatchMode.START );
		List<RegionCode> list = basicDao.findEntity( filter );
		List<RegionCode> result = new ArrayList<RegionCode>();
		for( RegionCode r : list ) {
			// Drops the province row itself: for prefix "32", "320000" leaves "0000" and is
			// skipped, while "320100" leaves "0100" and is kept.
			if( r.getId().substring( 2 ).equals( "0000" ) ) {
				continue;
			}
			result.add( r );
		}
		return result;
	}

	public void setBasicDao( BasicDao basicDao ) {
		this.basicDao = basicDao;
	}

}
