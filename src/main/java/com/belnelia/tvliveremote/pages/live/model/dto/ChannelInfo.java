/*
 * Serializable holder for one live channel's metadata, its poster list and its play URL list.
 * Identity rests only on channelID and channelCode, joined by getKey, which both equals and
 * hashCode use; every other field is plain data behind a getter and setter.
 */
package com.belnelia.tvliveremote.pages.live.model.dto;

import java.io.Serializable;
import java.util.List;

public class ChannelInfo implements Serializable {
    private int channelID;  //频道资产ID
    private String channelName; //频道名称
    private String channelCode; //频道编码
    private String assetID; //资产编码
    private String description; //频道描述
    private int videoType; // 视频类型
    private int resourceOrder;//频道在本数据分类中排序号
    private String ResourceCode;//点播资源编码
    private int networkId;//网络ID
    private int TSID;//TSID
    private int serviceid;//业务号
    /**
     * The setter stores the given list reference and the getter returns that same reference, so
     * edits to the returned list change this object.
     */
    private List<PosterInfo> poster; //海报 List
    private int ttvSupport;//是否支持单点时移
    private int btvSupport;//是否支持区域时移
    private int ttvOrder;//支持单点时移的频道排序号
    private int btvOrder;//支持区域时移的频道排序号
    private String logicNumber;//频道对应的逻辑号
    private String networkType;//网络类型
    private String priorNetworkType;//优先网络类型
    private String providerID;//运营商编码
    private String originProviderId;//源运营商编码
    private int customType;//客户类型
    private String customTypes;//客户类型
    private int strategy;//计费策略ID
    private int dataVersion;//整体数据版本
    private int programVersion;// 节目单版本
    private String groupID;//渠道所属分组ID
    /**
     * To serialize this object, the list implementation and every PlayUrlInfo element must also be
     * Serializable; otherwise writeObject throws NotSerializableException.
     */
    private List<PlayUrlInfo> playURLList;  //播放列表

    @Override
    public boolean equals(Object obj) {
        // Because the check uses instanceof, an instance of a subclass with the same key also
        // compares equal. All fields other than the key are ignored, so two channels with
        // different names but the same id and code count as duplicates in a HashSet.
        if (obj instanceof ChannelInfo){
            ChannelInfo temp = (ChannelInfo)obj;
            return getKey().equals(temp.getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The same key string is hashed here, which keeps hashCode consistent with equals.
        return getKey().hashCode();
    }

    public String getKey(){
        // For example, channelID 5 and channelCode "CCTV" give "5_CCTV". A null code becomes
        // "5_null" through string concatenation, so two channels with the same id and a null code
        // are equal.
        return ""+channelID+"_"+channelCode;
    }

    public int getChannelID() {
        return channelID;
    }

    /**
     * Changing the id changes the key and the hash, so an instance must not be changed in this way
     * while it is stored in a hash-based set or map.
     */
    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    /**
     * Changing the code also changes the key, which carries the same restriction for hashed
     * collections as the id setter.
     */
    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getAssetID() {
        return assetID;
    }

    public void setAssetID(String assetID) {
        this.assetID = assetID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getResourceOrder() {
        return resourceOrder;
    }

    public void setResourceOrder(int resourceOrder) {
        this.resourceOrder = resourceOrder;
    }

    public String getResourceCode() {
        return ResourceCode;
    }

    /**
     * The parameter differs from the capitalised field only in case, so the unqualified name on
     * the left is the field.
     */
    public void setResourceCode(String resourceCode) {
        ResourceCode = resourceCode;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getTSID() {
        return TSID;
    }

    public void setTSID(int TSID) {
        this.TSID = TSID;
    }

    public int getServiceid() {
        return serviceid;
    }

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public List<PosterInfo> getPoster() {
        return poster;
    }

    public void setPoster(List<PosterInfo> poster) {
        this.poster = poster;
    }

    public int getTtvSupport() {
        return ttvSupport;
    }

    public void setTtvSupport(int ttvSupport) {
        this.ttvSupport = ttvSupport;
    }

    public int getBtvSupport() {
        return btvSupport;
    }

    public void setBtvSupport(int btvSupport) {
        this.btvSupport = btvSupport;
    }

    public int getTtvOrder() {
        return ttvOrder;
    }

    public void setTtvOrder(int ttvOrder) {
        this.ttvOrder = ttvOrder;
    }

    public int getBtvOrder() {
        return btvOrder;
    }

    public void setBtvOrder(int btvOrder) {
        this.btvOrder = btvOrder;
    }

    public String getLogicNumber() {
        return logicNumber;
    }

    public void setLogicNumber(String logicNumber) {
        this.logicNumber = logicNumber;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getPriorNetworkType() {
        return priorNetworkType;
    }

    public void setPriorNetworkType(String priorNetworkType) {
        this.priorNetworkType = priorNetworkType;
    }

    public String getProviderID() {
        return providerID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public String getOriginProviderId() {
        return originProviderId;
    }

    public void setOriginProviderId(String originProviderId) {
        this.originProviderId = originProviderId;
    }

    public int getCustomType() {
        return customType;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public String getCustomTypes() {
        return customTypes;
    }

    public void setCustomTypes(String customTypes) {
        this.customTypes = customTypes;
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public int getProgramVersion() {
        return programVersion;
    }

    public void setProgramVersion(int programVersion) {
        this.programVersion = programVersion;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public List<PlayUrlInfo> getPlayURLList() {
        return playURLList;
    }

    public void setPlayURLList(List<PlayUrlInfo> playURLList) {
        this.playURLList = playURLList;
    }
}
