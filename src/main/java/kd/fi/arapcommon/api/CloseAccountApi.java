/*
 * Exposes a POST endpoint that runs a close or reopen operation on the records of the given entity
 * that belong to the given organizations. The endpoint delegates to executeOperate, which loads
 * the records and parses the requested close date. It then picks the records whose currentdate
 * still lies on the side of the following day that needs the operation, and runs operationKey on
 * their ids, passing the date as an option variable. The endpoint turns a failed OperationResult
 * into a multi-line failure message, and turns any exception, including a date that does not
 * parse, into an ApiResult.ex error.
 */
package kd.fi.arapcommon.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.arapcommon.util.DateUtils;

@ApiController(value = "CloseAccountApi", desc = "")
public class CloseAccountApi implements IBillWebApiPlugin {

	private static final Log logger = LogFactory.getLog(CloseAccountApi.class);

	@ApiPostMapping("/executeCloseAccount")
	public CustomApiResult<@ApiResponseBody OperationResult> executeCloseAccount(
			@ApiParam(value = "entityNumber", required = true, example = "ap_closeaccount") String entityNumber,
			@ApiParam(value = "operationKey", required = true, example = "closeaccount") String operationKey,
			@ApiParam(value = "orgNumbers", required = true) List<String> orgNumbers,
			@ApiParam(value = "closeDate", required = true, example = "yyyy-MM-dd HH:mm:ss") String closeDate) {

		try {
			logger.info("---CloseAccountApi param---- entityNumber = " + entityNumber + ", operationKey = "
					+ operationKey + ", orgNumbers = " + orgNumbers + ", closedateStr = " + closeDate);
			// executeOperate throws ParseException when closeDate is not in yyyy-MM-dd HH:mm:ss
			// form, and that exception lands in the catch below.
			OperationResult opResult = executeOperate(entityNumber, operationKey, orgNumbers, closeDate);
			if (opResult.isSuccess()) {
				return CustomApiResult.success(opResult);
			}
			// The summary message is followed by one line per error or validation entry.
			StringBuilder error = new StringBuilder();
			error.append(opResult.getMessage());
			List<IOperateInfo> list = opResult.getAllErrorOrValidateInfo();
			for (IOperateInfo iOperateInfo : list) {
				error.append('\n').append(iOperateInfo.getMessage());
			}
			return CustomApiResult.fail("fail", error.toString());
		} catch (Exception e) {
			ApiResult apiResult = ApiResult.ex(e);
			return CustomApiResult.fail(apiResult.getErrorCode(), apiResult.getMessage());
		}
	}

	/**
	 * Returns an unsuccessful result with a localized message when the organizations have no
	 * record, and an untouched new OperationResult when every record is skipped. Otherwise it
	 * returns the result of the platform operation.
	 */
	private OperationResult executeOperate(String entityNumber, String operationKey, List<String> orgNumbers,
			String closeDateStr) throws ParseException {
		OperationResult opResult = new OperationResult();
		// Only the exact key closeaccount selects the close branch; every other key, null
		// included, takes the reopen branch.
		boolean isCloseAccount = "closeaccount".equals(operationKey);
		// Records are matched by org number in orgNumbers and ordered by id, with the row limit
		// argument set to -1.
		DynamicObjectCollection closeAccounts = QueryServiceHelper.query(entityNumber, "id,currentdate",
				new QFilter[] { new QFilter("org.number", "in", orgNumbers) }, "id", -1);
		if (closeAccounts.isEmpty()) {
			opResult.setSuccess(false);
			opResult.setMessage(ResManager.loadKDString("组织对应的月末关账记录不存在。", "CloseAccountApi_0",
					"fi-arapcommon", new Object[0]));
		} else {
			// A new formatter is made on each call, and its pattern is the one shown as the
			// example on the closeDate parameter.
			Date closeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(closeDateStr);
			// The comparison point is the day after closeDate, normalized by
			// DateUtils.getDataFormat. For a closeDate on day D, records are compared against D+1.
			Date nextCloseDate = DateUtils.getNextDay(closeDate, 1);
			nextCloseDate = DateUtils.getDataFormat(nextCloseDate, true);
			List<Long> closeAccountIds = new ArrayList<>(8);
			for (DynamicObject closeAccount : closeAccounts) {
				Date currentDate = closeAccount.getDate("currentdate");
				// When closing, a record already at or after D+1 is skipped; when reopening, a
				// record at or before D+1 is skipped. Because && binds tighter than ||, each
				// branch is tested as a whole. A null currentdate throws, and the endpoint reports
				// it as an error.
				if (isCloseAccount && currentDate.compareTo(nextCloseDate) >= 0
						|| (!isCloseAccount && currentDate.compareTo(nextCloseDate) <= 0)) {
					continue;
				}
				closeAccountIds.add(closeAccount.getLong("id"));
			}
			if (closeAccountIds.isEmpty()) {
				return opResult;
			}
			// Every flag is a string value on the option passed along with the operation.
			OperateOption option = OperateOption.create();
			option.setVariableValue("WF", "false");
			option.setVariableValue("mutex_ignoremodify", "true");
			option.setVariableValue("ishasright", "true");
			option.setVariableValue("ignoreValidation", "true");
			option.setVariableValue("ignorewarn", "true");
			option.setVariableValue("ignoreinteraction", "true");
			option.setVariableValue("ishasright", "true");
			option.setVariableValue("skipCheckDataPermission", "true");
			option.setVariableValue("skipCheckSpecialDataPermission", "true");
			// The raw input string, not the parsed date, is forwarded: under closedate for closing
			// and under anticlosedate for reopening.
			if (isCloseAccount) {
				option.setVariableValue("closedate", closeDateStr);
			} else {
				option.setVariableValue("anticlosedate", closeDateStr);
			}
			// The operation receives the record ids as an Object array rather than loaded objects.
			opResult = OperationServiceHelper.executeOperate(operationKey, entityNumber, closeAccountIds.toArray(),
					option);
		}
		return opResult;
	}

}
