/*
 * Groups the cart goods entries of one supplier and adds a supplier-level checked flag, and is
 * Serializable like its elements.
 */
package com.elvelin.framework.trolley.entity;

import java.io.Serializable;
import java.util.List;

public class TrolleyV2Entity implements Serializable {

    public String SupplyOrganID;                           //供货ID
    public String SupplyOrganName;                         //供货名称
    public boolean checked;
    public List<ProductCartInfoEntity> Goods;
}
