/*
 * Declares the view and presenter contract for a program page. Presenter requests for device info,
 * link code, QR code, program lists, a single program and a program by URL return through the
 * View's refresh callbacks. Library add and delete have no matching callback in this contract.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.graphics.Bitmap;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;

import java.util.List;

public interface ProgramContract {

    interface View extends BaseView<Presenter> {
        void reFreshProgramList(List<ProgramListInfo> programListInfos);

        void refreshProgram(ProgramInfo programInfo);

        void refreshDeviceInfo(DeviceInfo deviceInfo);

        void refreshLinkcode(LinkCodeInfo linkCodeInfo);

        void refreshQrCode(Bitmap bitmap);

        void refreshProgramByUrl(LibraryProgramInfo libraryProgramInfo);

    }

    interface Presenter extends BasePresenter {

        void getDeviceInfo();

        void getLinkcode();

        /**
         * The generated image comes back through View.refreshQrCode as a Bitmap.
         */
        void getQrCode(String content, int size);

        void getProgramList(String assetId);

        void getProgram(String programId);

        void addLibrary(String assetId);

        void deleteLibrary(String assetId,String programId);

        void getProgramByUrl(String url);

        void stop();
    }
}
