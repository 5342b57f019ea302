/*
 * Extends the saved contact record with an agent's licence number, the company's name, number and
 * address, and the form's tick state. The agent name has no field of its own: it reads and writes
 * the inherited name, so setting either one changes both. Every string getter turns an unset
 * (null) field into "", so callers can show or compare the values without null checks. The setters
 * store null unchanged.
 */
package com.lanvavio.android.hk591new.ui.contact;

/**
 * A contact of the posting form: the record of {@link ContactInfo} (the same contact under the
 * name the posting screen uses), with the agent's licence and company that an agent's contact
 * carries, and whether the form has it ticked.
 */
public class ContactItem extends ContactInfo {
    private String agentNum;
    private String companyName;
    private String companyNum;
    private String companyAddress;
    /**
     * Starts false for a new item and changes only through setChecked.
     */
    private boolean checked;

    /** The contact's name: an agent's name is the name the contact is saved under. */
    public String getAgentName() {
        return getName();
    }

    public void setAgentName(String agentName) {
        setName(agentName);
    }

    public String getAgentNum() {
        return agentNum == null ? "" : agentNum;
    }

    public void setAgentNum(String agentNum) {
        this.agentNum = agentNum;
    }

    public String getCompanyName() {
        return companyName == null ? "" : companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyNum() {
        return companyNum == null ? "" : companyNum;
    }

    public void setCompanyNum(String companyNum) {
        this.companyNum = companyNum;
    }

    public String getCompanyAddress() {
        return companyAddress == null ? "" : companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
