/*
 * Holds one beacon's settings and group limits, plus per-visit state such as arrival time, last
 * message time and whether a message has been shown. Values arrive only through setters or the
 * public count field. The class does no validation or computation beyond reading showDialog as a
 * flag where 1 means true, and creating the time-window list on first access.
 */
package com.dradetia.gb.gimbal;

import java.util.ArrayList;

public class CTBeacon {

	private int id;
	private int groupId;
	private String name;
	private String description;
	private String pushMessage;
	private String dispatchURI;
	/**
	 * Kept as the raw int passed to setShowDialog; only isShowDialog reads it.
	 */
	private int showDialog;
	private int beaconType;
	private String identifier;
	private int majorID;
	private int minorId;
	private int signalThreshold;
	private int promptFrequency;
	private String customAtt1;
	private String customAtt2;
	private String customAtt3;
	private String customAtt4;
	private String groupName;
	private int maxMessages;
	private int timeFrame;
	private String imageName;
	/**
	 * Stays null until getTimeWindows or addTimeWindow creates it, or after setTimeWindows(null).
	 */
	private ArrayList<BeaconTimeWindow> timeWindows;
	private int groupMessageFrequency;
	private int groupMaxMessages;
	private String customAtt5;
	private double longitude;
	private double latitude;
	/**
	 * startDate, endDate and arrivalTime are longs with no unit enforced here, and they default to
	 * 0.
	 */
	private long startDate;
	private long endDate;
	private boolean visitStart;
	private long arrivalTime;
	/**
	 * Starts at 0 and changes only through setLastMessageTime.
	 */
	private long lastMessageTime=0;
	private boolean hasShownMessage=false;
	private String actionText;
	/**
	 * Public and mutable with no accessor; it starts at 0 and no method in this class reads or
	 * changes it.
	 */
	public int currentMessageCount;


	/**
	 * Leaves every field at its Java default: numbers 0, booleans false and references null.
	 */
	public CTBeacon()
	{

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public String getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(String pushMessage) {
		this.pushMessage = pushMessage;
	}

	public String getDispatchURI() {
		return dispatchURI;
	}

	public void setDispatchURI(String dispatchURI) {
		this.dispatchURI = dispatchURI;
	}

	/**
	 * Only exactly 1 counts as true: after setShowDialog(1) this returns true, and after
	 * setShowDialog(0) or setShowDialog(2) it returns false.
	 */
	public boolean isShowDialog() {
		return showDialog==1;
	}

	public void setShowDialog(int showDialog) {
		this.showDialog = showDialog;
	}

	public int getBeaconType() {
		return beaconType;
	}

	public void setBeaconType(int beaconType) {
		this.beaconType = beaconType;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public int getMajorID() {
		return majorID;
	}

	public void setMajorID(int majorID) {
		this.majorID = majorID;
	}

	public int getMinorId() {
		return minorId;
	}

	public void setMinorId(int minorId) {
		this.minorId = minorId;
	}

	public int getSignalThreshold() {
		return signalThreshold;
	}

	public void setSignalThreshold(int signalThreshold) {
		this.signalThreshold = signalThreshold;
	}

	public int getPromptFrequency() {
		return promptFrequency;
	}

	public void setPromptFrequency(int promptFrequency) {
		this.promptFrequency = promptFrequency;
	}

	public String getCustomAtt1() {
		return customAtt1;
	}

	public void setCustomAtt1(String customAtt1) {
		this.customAtt1 = customAtt1;
	}

	public String getCustomAtt2() {
		return customAtt2;
	}

	public void setCustomAtt2(String customAtt2) {
		this.customAtt2 = customAtt2;
	}

	public String getCustomAtt3() {
		return customAtt3;
	}

	public void setCustomAtt3(String customAtt3) {
		this.customAtt3 = customAtt3;
	}

	public String getCustomAtt4() {
		return customAtt4;
	}

	public void setCustomAtt4(String customAtt4) {
		this.customAtt4 = customAtt4;
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public int getMaxMessages() {
		return maxMessages;
	}
	
	public void setMaxMessages(int maxMessages) {
		this.maxMessages = maxMessages;
	}
	
	public int getTimeFrame() {
		return timeFrame;
	}
	
	public void setTimeFrame(int timeFrame) {
		this.timeFrame = timeFrame;
	}
	
	public int getGroupMessageFrequency() {
		return groupMessageFrequency;
	}
	
	public void setGroupMessageFrequency(int groupMessageFrequency) {
		this.groupMessageFrequency = groupMessageFrequency;
	}
	
	public String getImageName() {
		return imageName;
	}
	
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
	/**
	 * Never returns null: when no list exists, an empty one is stored and returned. The stored
	 * list itself is returned, so changes made to it change this beacon's windows.
	 */
	public ArrayList<BeaconTimeWindow> getTimeWindows() {
		if(timeWindows==null)
			timeWindows = new ArrayList<BeaconTimeWindow>();
		return timeWindows;
	}
	
	/**
	 * Stores the reference as given, including null; the next getTimeWindows or addTimeWindow call
	 * then replaces a null with an empty list.
	 */
	public void setTimeWindows(ArrayList<BeaconTimeWindow> timeWindows) {
		this.timeWindows = timeWindows;
	}
	
	/**
	 * Appends to the stored list, creating it first if needed; duplicates are not checked.
	 */
	public void addTimeWindow(BeaconTimeWindow timeWindow)
	{
		if(timeWindows==null)
			timeWindows = new ArrayList<BeaconTimeWindow>();
		timeWindows.add(timeWindow);
	}

	/**
	 * groupMaxMessages is a separate field from maxMessages, so setting one leaves the other
	 * unchanged.
	 */
	public int getGroupMaxMessages() {
		return groupMaxMessages;
	}

	public void setCustomAtt5(String customAtt5)
	{
		this.customAtt5 = customAtt5;	
	}
	
	public String getCustomAtt5()
	{
		return customAtt5;	
	}

	public void setGroupMaxMessages(int groupMaxMessages) {
		this.groupMaxMessages = groupMaxMessages;
	}

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public double getLongitude() {
        return longitude;
    }
    public double getLatitude() {
        return latitude;
    }
    public long getStartDate() {
        return startDate;
    }
    public long getEndDate() {
        return endDate;
    }
    /**
     * The parameter names differ in case from the fields, so plain assignment without "this"
     * reaches the field.
     */
    public void setStartDate(long startdate) {
        startDate = startdate;
    }
    public void setEndDate(long enddate) {
        endDate = enddate;
    }
    public boolean isVisitStart() {
        return visitStart;
    }
    public void setVisitStart(boolean visitstart) {
        visitStart = visitstart;
    }
    public long getArrivalTime() {
        return arrivalTime;
    }
    public void setArrivalTime(long arrivaltime) {
        arrivalTime = arrivaltime;
    }
    
    public void setLastMessageTime(long lastMessageTime)
	{
		this.lastMessageTime = lastMessageTime;
	}
	
	public long getLastMessageTime()
	{
		return lastMessageTime;
	}
	/**
	 * Takes no argument and nothing in the class resets the flag, so once set it stays true for
	 * the life of this instance.
	 */
	public void setHasShownMessage()
	{
		this.hasShownMessage = true;
	}
	
	public boolean getHasShownMessage()
	{
		return hasShownMessage;
	}
}
