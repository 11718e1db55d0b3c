/*
 * Exposes a POST endpoint that closes the initialization records of a given entity up to a
 * requested period. It loads the records for the organizations and the period type, then resolves
 * the target period in bd_period. It keeps the records for which PeriodHelper.afterEquals against
 * that period is false, and runs closeperiod on those loaded records with the period id passed as
 * reachperiod. Lookup failures return localized messages, operation failures return the
 * CLOSEPERIOD_007 code with a multi-line message, and exceptions are mapped through ApiResult.ex.
 */
package kd.fi.arapcommon.api;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.ct.api.ApiErrorCode;
import kd.fi.arapcommon.helper.PeriodHelper;

@ApiController(value = "ClosePeriodApiController", desc = "应收应付结账API")
public class ClosePeriodApiController {

	private static final Log logger = LogFactory.getLog(ClosePeriodApiController.class);

	@ApiPostMapping(value = "/arApClosePeriod", desc = "结账")
	public CustomApiResult<@ApiResponseBody OperationResult> arApClosePeriod(
			@ApiParam(value = "entityNumber", required = true) String entityNumber,
			@ApiParam(value = "orgNumbers", required = true) List<String> orgNumbers,
			@ApiParam(value = "periodtypeNumber", required = true) String periodtypeNumber,
			@ApiParam(value = "periodNumber", required = true) String periodNumber) {
		// The parameters are logged outside the try block, before any lookup takes place.
		logger.info("---ClosePeriodApiController.param: entityNumber = " + entityNumber + ", orgNumbers = " + orgNumbers
				+ ", periodtypeNumber = " + periodtypeNumber + ", periodNumber = " + periodNumber);
		try {
			OperationResult opResult = new OperationResult();
			// This builds the field list for the load; policytype is requested for every entity
			// except ap_init.
			List<String> selectors = new ArrayList<>(8);
			selectors.add("id");
			selectors.add("org");
			selectors.add("curperiod");
			if (!"ap_init".equals(entityNumber)) {
				selectors.add("policytype");
			}
			selectors.add("curperiod");
			// A record matches when its org number is in orgNumbers and its period type number
			// equals periodtypeNumber; organizations with no record are skipped without notice.
			DynamicObject[] inits = BusinessDataServiceHelper.load(entityNumber, String.join(",", selectors),
					new QFilter[] { new QFilter("org.number", "in", orgNumbers),
							new QFilter("periodtype.number", "=", periodtypeNumber) });
			// Fails only when no record matched at all.
			if (inits.length < 1) {
				return CustomApiResult.fail("fail", ResManager.loadKDString("组织和期间类型匹配的初始化记录不存在。",
						"AntiClosePeriodApi_0", "fi-arapcommon", new Object[0]));
			}
			// The target period must have the given number, share the period type and have
			// isadjustperiod equal to "0"; otherwise queryOne returns null.
			DynamicObject period = QueryServiceHelper.queryOne("bd_period", "id,number,periodyear,periodnumber",
					new QFilter[] { new QFilter("number", "=", periodNumber),
							new QFilter("periodtype.number", "=", periodtypeNumber),
							new QFilter("isadjustperiod", "=", "0") });
			if (period == null) {
				return CustomApiResult.fail("fail", ResManager.loadKDString("期间与期间类型不匹配。", "InitService_6",
						"fi-arapcommon", new Object[0]));
			}
			List<DynamicObject> needClosePeriodInits = new ArrayList<>(8);
			// Records for which afterEquals(curperiod, period) holds are skipped, and only the
			// rest are passed to closeperiod.
			for (DynamicObject init : inits) {
				DynamicObject curperiod = init.getDynamicObject("curperiod");
				if (!PeriodHelper.afterEquals(curperiod, period)) {
					needClosePeriodInits.add(init);
				}
			}
			// When nothing needs closing, the empty OperationResult is returned as a success.
			if (needClosePeriodInits.isEmpty()) {
				return CustomApiResult.success(opResult);
			}
			OperateOption option = OperateOption.create();
			option.setVariableValue("mutex_ignoremodify", "true");
			option.setVariableValue("ishasright", "true");
			option.setVariableValue("WF", "false");
			option.setVariableValue("ignoreValidation", "true");
			option.setVariableValue("ignorewarn", "true");
			option.setVariableValue("ignoreinteraction", "true");
			option.setVariableValue("ishasright", "true");
			option.setVariableValue("skipCheckDataPermission", "true");
			option.setVariableValue("skipCheckSpecialDataPermission", "true");
			// The target period id reaches the operation as the reachperiod variable, in string
			// form.
			option.setVariableValue("reachperiod", period.getString("id"));
			// Unlike the reopen endpoint, this one passes the loaded records themselves as the
			// operation data.
			opResult = OperationServiceHelper.executeOperate("closeperiod", entityNumber,
					needClosePeriodInits.toArray(new DynamicObject[0]), option);
			if (opResult.isSuccess()) {
				return CustomApiResult.success(opResult);
			}
			StringBuilder error = new StringBuilder();
			// The message starts with the string form of the CLOSEPERIOD_007 constant and a colon,
			// then the summary, then one line per error or validation entry. The failure code is
			// the getCode() value of that constant.
			error.append(ApiErrorCode.CLOSEPERIOD_007).append(":");
			error.append(opResult.getMessage());
			List<IOperateInfo> list = opResult.getAllErrorOrValidateInfo();
			for (IOperateInfo iOperateInfo : list) {
				error.append('\n').append(iOperateInfo.getMessage());
			}
			return CustomApiResult.fail(ApiErrorCode.CLOSEPERIOD_007.getCode(), error.toString());
		} catch (Exception e) {
			// Any exception, including one from the loads, becomes the error code and message that
			// ApiResult.ex derives from it.
			ApiResult apiResult = ApiResult.ex(e);
			return CustomApiResult.fail(apiResult.getErrorCode(), apiResult.getMessage());
		}
	}

}
