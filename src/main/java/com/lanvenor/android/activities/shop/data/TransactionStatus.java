package com.lanvenor.android.activities.shop.data;

import com.lanvenor.android.util.CollectionUtils;

/**
 * The different status of a buy transaction. This should represent the answers of the buy request. 
 *
 */
public enum TransactionStatus implements CollectionUtils.ProtocolEnum {
	
	/**
	 * getProtocolEnumType returns the string given here, not the constant name, so renaming a
	 * constant leaves its protocol value unchanged.
	 */
	UNKNOWN("Default"),
	SOLD_OUT("qj3KTA"),
	NOT_ENOUGH_LANVENOR("tStSQA"),
	CONFIRM_BUY("e7iLZB"),
	SELECT_TRADE_SMILEY("anb3_A"),
	CANT_BUY_OWN_OFFER("u!W5lB"),
	ERROR("E3FilA"),
	SUCCESS("0SdyFC");
	
	public final String enumType;

	private TransactionStatus(String enumType) {
		this.enumType = enumType;
	}

	@Override
    public String getProtocolEnumType() {
	    return enumType;
    }
}
