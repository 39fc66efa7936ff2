package com.belnelia.tvliveremote.pages.view.convenientbanner;

/**
 * holder需要实现的接口
 *
 */
public interface CBViewHolderCreator<Holder> {

    /**
     * 创建具体的holder
     * @return Holder
     */
    public Holder createHolder();

}
