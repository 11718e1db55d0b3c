package kd.fi.arapcommon.openapi.info;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkDeprecated;

/***
 * 单据执行结果
 */

public class SingleBillResult {
	/**
	 * 原顺序号
	 * 
	 * @deprecated
	 */
	private int dIndex;
	/***
	 * 单据Id。使用new BigInteger(idStr).longValue()
	 */
	private Object id;
	/***
	 * 单据编码
	 */
	private String number;
	/***
	 * 单据所在组织编码
	 */
	private String orgNumber;
	/***
	 * 是否成功。
	 */
	private boolean success;
	/***
	 * 结果日志。如果失败，记录失败原因；如果成功，视业务情况可选择记录成功日志，如果没有则不需填写。
	 * <p>
	 * 如果是单据动态表单，且结果是字符类型，则不要使用该返回参数，否则单据上显示的是该消息结果。
	 * </p>
	 * 
	 * @deprecated 使用data参数返回消息
	 */
	private String message;
	/***
	 * 错误码+错误数据组成的业务数据。（可选）
	 */
	private Object data;
	/***
	 * 下推/转换后的结果
	 */
	private Object convertResult;

	/***
	 * 原顺序号
	 * 
	 * @deprecated
	 */
	@SdkDeprecated
	public int getDIndex() {
		return dIndex;
	}

	/**
	 * 设置原顺序号
	 * 
	 * @deprecated
	 */
	@SdkDeprecated
	public void setDIndex(int dIndex) {
		this.dIndex = dIndex;
	}

	/**
	 * 获取单据内码
	 * 
	 * @return 单据内码。转Long型时使用new BigInteger(idStr).longValue()
	 */
	public Object getId() {
		return id;
	}

	/**
	 * 设置单据内码。
	 * 
	 * @param id 单据内码
	 */
	public void setId(Object id) {
		this.id = id;
	}

	/**
	 * 获取单据编码
	 * 
	 * @return 单据编码
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * 设置单据编码
	 * 
	 * @param number 单据编码
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * 获取组织编码
	 * 
	 * @return 组织编码
	 */
	public String getOrgNumber() {
		return orgNumber;
	}

	/**
	 * 设置组织编码
	 *
	 * @param orgNumber 组织编码
	 */
	public void setOrgNumber(String orgNumber) {
		this.orgNumber = orgNumber;
	}

	/**
	 * 获取操作结果
	 * 
	 * @return 是否成功
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * 设置操作结果
	 * 
	 * @param success 是否成功
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * 获取执行消息
	 * 
	 * @return 结果消息
	 * @deprecated
	 */
	@SdkDeprecated
	public String getMessage() {
		return message;
	}

	/***
	 * 设置执行消息
	 * 
	 * @deprecated
	 */
	@SdkDeprecated
	public void setMessage(String message) {
		this.message = message;
	}

	/***
	 * 结果，可以为任意类型。
	 * <ul>
	 * <li>为ErrorData时，监听的是批量操作错误详情；</li>
	 * <li>为其他类型时，则该返回参数数据不限制类型、不限制长度</li>
	 * </ul>
	 * 
	 * @code
	 * 
	 * 样例：正常结果
	 * SingleBillResult result = new SingleBillResult();
	 * //错误详情，任意结构，
	 * result.setData("审核科目错误");
	 * 			   
	 * 样例：批量操作错误结果
	 * SingleBillResult result = new SingleBillResult();
	 * //错误详情，必须是ErrorData结构，二者为1：n的关系。
	 * result.setData(ErrorDataResult.buildErrorData("错误原因", "错误详情", 4, 1));
	 * </code>
	 * 
	 * @return Object
	 */
	public Object getData() {
		return data;
	}

	/**
	 * 返回业务数据
	 * <ul>
	 * <li>监听的是后续的直接操作和单据转换的操作</li>
	 * <li>后续操作和单据转换结果，为OperationResult或ConvertResult类型，请使用强制转换获取正确的返回内容。</code></li>
	 * <li>后续操作和单据转换的结果，注意不可以替换原结果的业务内容，仅只可以合并或添加内容，否则影响传递且不会被监听到。</li>
	 * </ul>
	 * 
	 * @code
	 * 
	 *       样例：
	 *       SingleBillResult result = new SingleBillResult();
	 *       // 具体结构根据后续操作/转换对象的而定。
	 *       result.setData("审核科目错误");
	 * 
	 * @param data 错误详情，结构自由
	 * 
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * 执行结果转换为Map对象
	 * 
	 * @param result
	 * @return
	 * @deprecated
	 */
	@SdkDeprecated
	public static Map<String, Object> toMap(SingleBillResult result) {
		// Keys are fixed strings that callers read: all lower-case except "convertResult". A
		// missing key means the field was null.
		Map<String, Object> ret = new HashMap<>();
		// dindex and success are primitives, so they are always written, as 0 and false when never
		// set.
		ret.put("dindex", result.getDIndex());
		if (result.getId() != null) {
			ret.put("id", result.getId());
		}
		if (result.getNumber() != null) {
			ret.put("number", result.getNumber());
		}
		if (result.getOrgNumber() != null) {
			ret.put("orgnumber", result.getOrgNumber());
		}
		ret.put("success", result.isSuccess());
		if (result.getMessage() != null) {
			ret.put("message", result.getMessage());
		}
		// data and convertResult go in as the same objects the caller set, under their own keys
		// next to message.
		if (result.getData() != null) {
			ret.put("data", result.getData());
		}
		if (result.getConvertResult() != null) {
			ret.put("convertResult", result.getConvertResult());
		}
		return ret;
	}

	/**
	 * 获取下游单据的转换结果
	 * <br/>转换结果：ConvertResult、ConvertOperationResult
	 * @return 转换结果对象
	 */
	public Object getConvertResult() {
		return convertResult;
	}

	/**
	 * 设置下游单据转换结果
	 * 
	 * @param convertResult 单据转换结果
	 */
	public void setConvertResult(Object convertResult) {
		this.convertResult = convertResult;
	}

}
