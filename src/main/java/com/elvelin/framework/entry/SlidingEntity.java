package com.elvelin.framework.entry;

import java.io.Serializable;

/**
 * A goods catalogue (GetCatalog): its id, name and icon URL.
 */
public class SlidingEntity implements Serializable {
    public String CatalogID;
    public String Name;
    public String URL;
}
