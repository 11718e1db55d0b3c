/*
 * Holds one link row between a source bill entry and a target bill entry, with the row's own key
 * and both bills' ids. Values are given to the constructor and can be changed later through the
 * setters.
 */
package kd.fi.arapcommon.vo;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 业务关联表分录ID实体类
 */
@SdkDeprecated
public class BizBFRow {
	
	private Long Id; //主键ID

	private Long sBillid; //来源单据ID
	
	private Long sTableId; //来源单据分录ID
	
	private Long tTableId; //目标单据分录ID
	
	private Long tbillId; //目标单据ID

	/**
	 * The only constructor, so every instance needs all five values up front. Any of them may be
	 * null, since all are boxed Longs.
	 */
	public BizBFRow(Long id, Long sBillid, Long sTableId, Long tTableId, Long tbillId) {
		super();
		Id = id;
		this.sBillid = sBillid;
		this.sTableId = sTableId;
		this.tTableId = tTableId;
		this.tbillId = tbillId;
	}

	public Long getId() {
		return Id;
	}

	public void setId(Long id) {
		Id = id;
	}
	
	@SdkDeprecated
	public Long getsBillid() {
		return sBillid;
	}

	public void setsBillid(Long sBillid) {
		this.sBillid = sBillid;
	}
	
	@SdkDeprecated
	public Long getsTableId() {
		return sTableId;
	}

	public void setsTableId(Long sTableId) {
		this.sTableId = sTableId;
	}
	
	@SdkDeprecated
	public Long gettTableId() {
		return tTableId;
	}

	public void settTableId(Long tTableId) {
		this.tTableId = tTableId;
	}
	
	@SdkDeprecated
	public Long getTbillId() {
		return tbillId;
	}
	
	public void setTbillId(Long tbillId) {
		this.tbillId = tbillId;
	}
}
