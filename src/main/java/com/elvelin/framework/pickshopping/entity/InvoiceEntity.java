/*
 * Pairs an invoice id with its text; the id can be set but is read back only through toString,
 * which labels it id.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * 发票实体
 */
public class InvoiceEntity {

	String invoiceId;
	String context;

	public void setInvoiceId(String invoiceId) {
		this.invoiceId = invoiceId;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	@Override
	public String toString() {
		return "InvoiceEntity [id=" + invoiceId + ", context=" + context + "]";
	}

}
