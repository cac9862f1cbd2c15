package com.ixsavel.radio.dto;

import java.util.Date;

/**
 * Data transfer object for a live program that the radio is actually passing at the current time for any given
 * {@link RadioStation}.
 */
public class LiveProgram {
    private String programName;
    private String programDescription;
    private String programLogo;
    private String listProgramLogo;
    private String sponsoredBy;
    private Date startTime;
    private Date endTime;

    /**
     * Creates a new data transfer object for a {@link LiveProgram}. Its attributes will be filled with empty strings
     * and current date and time.
     */
    public LiveProgram() {
        // Every text starts empty rather than null, and both times are the moment of construction.
        // Start therefore equals end until the setters are called.
        programLogo = "";
        programName = "";
        programDescription = "";
        startTime = new Date();
        endTime = new Date();
        listProgramLogo = "";
        sponsoredBy = "";
    }

    /**
     * @param programName the name of the {@link LiveProgram}
     */
    public void setProgramName(String programName){
        this.programName = programName;
    }

    /**
     * @param programDescription the description of the {@link LiveProgram}
     */
    public void setProgramDescription(String programDescription){
        this.programDescription = programDescription;
    }

    /**
     * @param programLogo the URL to the main logo of the {@link LiveProgram}.
     */
    public void setProgramLogo(String programLogo){
        this.programLogo = programLogo;
    }

    /**
     * @param secondaryrogramLogo the URL to the secondary logo of the {@link LiveProgram}, used in the list screens.
     */
    public void setListProgramLogo(String secondaryrogramLogo){
        this.listProgramLogo = secondaryrogramLogo;
    }

    /**
     * @param startTime the calendar start date and time for this {@link LiveProgram}.
     */
    public void setStartTime(Date startTime){
        // The given Date is stored by reference, so changing it later changes this program's start
        // time. The same holds for the end time and for the Dates returned by the getters.
        this.startTime = startTime;
    }

    /**
     * @param endTime the calendar end date and time for this {@link LiveProgram}.
     */
    public void setEndTime(Date endTime){
        this.endTime = endTime;
    }

    public String getProgramName(){
        return programName;
    }


    public String getProgramDescription(){
        return programDescription;
    }

    /** @return the URL for the main {@link LiveProgram} logo.*/
    public String getProgramLogo(){
        return programLogo;
    }

    /** @return the URL for the secondary {@link LiveProgram} logo.*/
    public String getListProgramLogo(){
        return listProgramLogo;
    }

    /** @return the calendar start date and time for this {@link LiveProgram}.*/
    public Date getStartTime() {
        return startTime;
    }

    /** @return the calendar end date and time for this {@link LiveProgram}.*/
    public Date getEndTime() {
        return endTime;
    }

    /**
     * Starts as an empty string; a null passed here is stored as is.
     */
    public void setSponsoredBy(String sponsoredBy){
        this.sponsoredBy = sponsoredBy;
    }

    public String getSponsoredBy() {
        return sponsoredBy;
    }
}
