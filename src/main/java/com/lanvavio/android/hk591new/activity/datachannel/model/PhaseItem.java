/*
 * Holds one phase entry copied from a string map under four keys; only id and name have getters.
 */
package com.lanvavio.android.hk591new.activity.datachannel.model;

import java.io.Serializable;
import java.util.HashMap;

public class PhaseItem implements Serializable {
    private static final long serialVersionUID = -2960000826426592030L;
    private String id;
    private String phaseName;
    private String name;
    private String englishName;

    /**
     * The English name comes from the key eng, not name_eng as EstateInfo uses. Any missing key
     * stores null.
     */
    public PhaseItem(HashMap<String, String> input) {
        setId(input.get("id"));
        setPhaseName(input.get("phase_name"));
        setName(input.get("name"));
        setEnglishName(input.get("eng"));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

}
