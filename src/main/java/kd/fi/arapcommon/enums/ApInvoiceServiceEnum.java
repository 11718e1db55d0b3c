/*
 * Enumerates the AP invoice service operations: collection with or without a source, invoice
 * assignment, deletion of invoice rows, adjustment, attachment sync and cloud JSON parsing. Each
 * constant pairs a localized name with a code. Resource key suffixes do not follow declaration
 * order (_5 comes after _1, and _14 and _15 sit among lower numbers), so a key's suffix says
 * nothing about the constant's ordinal.
 */
package kd.fi.arapcommon.enums;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public enum ApInvoiceServiceEnum {

	/**
	 * 收票无源采集
	 */
	NOSRCCOLLECT(new MultiLangEnumBridge("收票无源采集", "ApInvoiceServiceEnum_0", "fi-arapcommon"), "nosrccollect"),

	/**
	 * Collection of invoices that come with a payable bill as their source.
	 */
	FINAPCOLLECT(new MultiLangEnumBridge("应付有源采集", "ApInvoiceServiceEnum_1", "fi-arapcommon"), "finapcollect"),

	/**
	 * Collection driven by a payment application.
	 */
	PAYAPPLYCOLLECT(new MultiLangEnumBridge("付款申请有源采集", "ApInvoiceServiceEnum_5", "fi-arapcommon"),
			"payapplycollect"),

	/**
	 * Collection driven by an invoice replacement application.
	 */
	REPLACEINVCOLLECT(new MultiLangEnumBridge("换票申请有源采集", "ApInvoiceServiceEnum_14", "fi-arapcommon"),
			"replaceinvcollect"),

	/**
	 * Covers both checking the data of an assigned invoice and opening the f7 picker.
	 */
	ASSGININVOICE(new MultiLangEnumBridge("指定发票数据校验及f7打开", "ApInvoiceServiceEnum_2", "fi-arapcommon"),
			"assgininvoice"),

	INVOCIEADJUST(new MultiLangEnumBridge("收票调差", "ApInvoiceServiceEnum_3", "fi-arapcommon"), "invocieadjust"),

	SYNATTACHMENT(new MultiLangEnumBridge("附件同步", "ApInvoiceServiceEnum_4", "fi-arapcommon"), "synattachment"),

	/**
	 * 发票云返回JSON解析
	 */
	CLOUDJSONRESOLVE(new MultiLangEnumBridge("发票云返回JSON解析", "ApInvoiceServiceEnum_6", "fi-arapcommon"),
			"cloudjsonresolve"),
	/**
	 * 付款申请单删除发票明细
	 */
	APPLYDELETEINVROW(new MultiLangEnumBridge("付款申请单删除发票明细", "ApInvoiceServiceEnum_7", "fi-arapcommon"),
			"applydeleteinvrow"),
	/**
	 * 付款申请单指定发票
	 */
	APPLYASSIGNINVOICE(new MultiLangEnumBridge("付款申请单指定发票", "ApInvoiceServiceEnum_8", "fi-arapcommon"),
			"applyassigninvoice"),
	/**
	 * 财务应付单删除发票明细
	 */
	FINAPDELETEINVROW(new MultiLangEnumBridge("财务应付单删除发票明细", "ApInvoiceServiceEnum_9", "fi-arapcommon"),
			"finapdeleteinvrow"),
	/**
	 * 换票申请单删除发票明细
	 */
	REPLACEDELETEINVROW(new MultiLangEnumBridge("换票申请单删除发票明细", "ApInvoiceServiceEnum_15", "fi-arapcommon"),
			"replacedeleteinvrow"),
	/**
	 * Assigns invoices starting from the payable bill.
	 */
	FINAPASSIGNINVOICE(new MultiLangEnumBridge("应付指定发票", "ApInvoiceServiceEnum_10", "fi-arapcommon"),
			"finapassigninvoice"),
	/**
	 * The reverse direction: assigns a payable bill starting from the invoice.
	 */
	INVOICEASSIGNFINAP(new MultiLangEnumBridge("发票指定应付", "ApInvoiceServiceEnum_11", "fi-arapcommon"),
			"invoiceassignfinap"),
	/**
	 * Matches invoices against payables.
	 */
	INVOICEARTICULATEFINAP(new MultiLangEnumBridge("发票勾稽应付", "ApInvoiceServiceEnum_12", "fi-arapcommon"),
			"invoicearticulatefinap"),
	/**
	 * Invoice receipt done through coordination.
	 */
	COORDINATIONINVOICE(new MultiLangEnumBridge("协同收票", "ApInvoiceServiceEnum_13", "fi-arapcommon"),
			"coordinationinvoice");

	private final MultiLangEnumBridge bridge;
	private final String value;

	ApInvoiceServiceEnum(MultiLangEnumBridge bridge, String value) {
		this.bridge = bridge;
		this.value = value;

	}

	/**
	 * The localized name is loaded on each call rather than cached.
	 */
	public String getName() {
		return this.bridge.loadKDString();
	}

	public String getValue() {
		return this.value;
	}

}
