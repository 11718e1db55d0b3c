/*
 * Exposes a POST endpoint that rolls the initialization records of a given entity back to a
 * requested period. It loads the records matching the organizations and the period type, then
 * resolves the target period in bd_period. It keeps only the records for which
 * PeriodHelper.beforeEquals against that period is false, and runs the anticloseperiod operation
 * on new payload objects built from them. Failed lookups and failed operations come back as
 * CustomApiResult.fail, and any exception is mapped through ApiResult.ex.
 */
package kd.fi.arapcommon.api;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.IBillWebApiPlugin;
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
import kd.fi.arapcommon.helper.PeriodHelper;

@ApiController(value = "AntiClosePeriodApi", desc = "")
public class AntiClosePeriodApi implements IBillWebApiPlugin {

	private static final Log logger = LogFactory.getLog(AntiClosePeriodApi.class);

	@ApiPostMapping("/executeAntiClosePeriodByNumber")
	public CustomApiResult<@ApiResponseBody OperationResult> executeAntiClosePeriod(
			@ApiParam(value = "entityNumber", required = true, example = "ap_init") String entityNumber,
			@ApiParam(value = "orgNumbers", required = true) List<String> orgNumbers,
			@ApiParam(value = "periodtypeNumber", required = true) String periodtypeNumber,
			@ApiParam(value = "periodNumber", required = true) String periodNumber) {

		try {
			logger.info("---AntiClosePeriodApi param---- entityNumber = " + entityNumber + ", orgNumbers = "
					+ orgNumbers + ", periodtypeNumber = " + periodtypeNumber + ", periodNumber = " + periodNumber);
			// Returned unchanged as the success payload when no record needs rolling back, so that
			// case is reported as success with an empty result.
			OperationResult opResult = new OperationResult();
			// Loads only id, org and curperiod. A record matches when its org number is in
			// orgNumbers and its period type number equals periodtypeNumber, so organizations
			// without a matching record are dropped without notice.
			DynamicObject[] inits = BusinessDataServiceHelper.load(entityNumber, "id,org,curperiod",
					new QFilter[] { new QFilter("org.number", "in", orgNumbers),
							new QFilter("periodtype.number", "=", periodtypeNumber) });
			// Fails only when no organization matched at all; a partial match goes ahead with the
			// records that were found.
			if (inits.length < 1) {
				return CustomApiResult.fail("fail", ResManager.loadKDString("组织和期间类型匹配的初始化记录不存在。",
						"AntiClosePeriodApi_0", "fi-arapcommon", new Object[0]));
			}
			// queryOne yields one row or null. The period must have the given number, belong to
			// the same period type and have isadjustperiod equal to "0".
			DynamicObject period = QueryServiceHelper.queryOne("bd_period", "id,number,periodyear,periodnumber",
					new QFilter[] { new QFilter("number", "=", periodNumber),
							new QFilter("periodtype.number", "=", periodtypeNumber),
							new QFilter("isadjustperiod", "=", "0") });
			if (period == null) {
				return CustomApiResult.fail("fail", ResManager.loadKDString("期间与期间类型不匹配。", "InitService_6",
						"fi-arapcommon", new Object[0]));
			}
			List<DynamicObject> needClosePeriodInits = new ArrayList<>(8);
			// Records for which beforeEquals(curperiod, period) holds are left out, so the
			// operation runs only on records that fail that check against the target period.
			for (DynamicObject init : inits) {
				DynamicObject curperiod = init.getDynamicObject("curperiod");
				if (!PeriodHelper.beforeEquals(curperiod, period)) {
					needClosePeriodInits.add(init);
				}
			}
			if (needClosePeriodInits.isEmpty()) {
				return CustomApiResult.success(opResult);
			}
			Long periodId = period.getLong("id");
			List<DynamicObject> opDatas = new ArrayList<>(inits.length);
			for (DynamicObject init : needClosePeriodInits) {
				// Each payload is a fresh object of the same entity carrying only the loaded org
				// and the target period id as curperiod, rather than the loaded record itself.
				DynamicObject dy = BusinessDataServiceHelper.newDynamicObject(entityNumber);
				dy.set("org", init.getDynamicObject("org"));
				dy.set("curperiod", periodId);
				opDatas.add(dy);
			}
			// Every flag is set as a string value on the option that goes with the operation call.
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
			option.setVariableValue("fi.gl.closing.uninitialize_current_account_warn", "ignore");
			opResult = OperationServiceHelper.executeOperate("anticloseperiod", entityNumber,
					opDatas.toArray(new DynamicObject[0]), option);
			if (opResult.isSuccess()) {
				return CustomApiResult.success(opResult);
			}
			// On failure the summary message comes first, followed by one line per error or
			// validation entry; a summary with two entries gives three lines.
			StringBuilder error = new StringBuilder();
			error.append(opResult.getMessage());
			List<IOperateInfo> list = opResult.getAllErrorOrValidateInfo();
			for (IOperateInfo iOperateInfo : list) {
				error.append('\n').append(iOperateInfo.getMessage());
			}
			return CustomApiResult.fail("fail", error.toString());
		} catch (Exception e) {
			// Any exception, including one from the lookups, becomes the error code and message
			// that ApiResult.ex derives from it.
			ApiResult apiResult = ApiResult.ex(e);
			return CustomApiResult.fail(apiResult.getErrorCode(), apiResult.getMessage());
		}
	}

}
