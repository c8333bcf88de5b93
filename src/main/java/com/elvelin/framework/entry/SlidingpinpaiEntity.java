package com.elvelin.framework.entry;

import java.io.Serializable;

/**
 * A brand within a catalogue (GetCatalogBrand): its id, name and logo URL.
 */
public class SlidingpinpaiEntity implements Serializable {
    public String BrandID;
    public String Name;
    public String URL;
}
