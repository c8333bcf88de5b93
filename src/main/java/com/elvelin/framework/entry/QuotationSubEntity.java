package com.elvelin.framework.entry;

import java.io.Serializable;
import java.util.List;

/**
 * One group of a product list page (GetProductList, GetProductListYes): its goods.
 */
public class QuotationSubEntity implements Serializable {
    public List<QuotationMainEntity.QutationItemEntity> List;
}
