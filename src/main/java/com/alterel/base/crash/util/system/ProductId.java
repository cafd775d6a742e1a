/*
 * Enum that maps each product variant to its ConflictCommons integer id, which setProductId
 * applies.
 */
package com.alterel.base.crash.util.system;

public enum ProductId {
	CN(ConflictCommons.PRODUCT_ID_CN),
	OU(ConflictCommons.PRODUCT_ID_OU),
	CN_PAD(ConflictCommons.PRODUCT_ID_CN_PAD),
	OU_PAD(ConflictCommons.PRODUCT_ID_OU_PAD);
	
	int productId;
	ProductId(int id){
		productId = id;
	}
	
	final int getProductId(){
		return productId;
	}
}
