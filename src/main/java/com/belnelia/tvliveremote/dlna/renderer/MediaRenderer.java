/*
 * Declares a UPnP device of type MediaRenderer whose constructor builds two services, AVTransport
 * with eight actions and RenderingControl with three. Each action's arguments are attached through
 * the action helper, in arguments before out arguments. getDlnaPort exposes the device's HTTP
 * port.
 */
package com.belnelia.tvliveremote.dlna.renderer;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

/**
 * The UPnP media renderer device: the AVTransport and RenderingControl actions that DlnaManager
 * answers, each with its in and out arguments. Its HTTP port is the DLNA port told to phones.
 */
public class MediaRenderer extends Device {

    /**
     * Control points find the device and its services by these URN strings.
     */
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    public MediaRenderer() {
        super(DEVICE_TYPE);
        Service avTransport = new Service(AV_TRANSPORT);
        avTransport.addAction(action("SetAVTransportURI", new String[]{"InstanceID", "CurrentURI", "CurrentURIMetaData"}));
        avTransport.addAction(action("Play", new String[]{"InstanceID", "Speed"}));
        avTransport.addAction(action("Pause", new String[]{"InstanceID"}));
        avTransport.addAction(action("Stop", new String[]{"InstanceID"}));
        avTransport.addAction(action("Seek", new String[]{"InstanceID", "Unit", "Target"}));
        avTransport.addAction(action("GetTransportInfo", new String[]{"InstanceID"},
                "CurrentTransportState", "CurrentTransportStatus", "CurrentSpeed"));
        avTransport.addAction(action("GetPositionInfo", new String[]{"InstanceID"},
                "Track", "TrackDuration", "TrackMetaData", "TrackURI", "RelTime", "AbsTime", "RelCount", "AbsCount"));
        avTransport.addAction(action("GetDeviceCapabilities", new String[]{"InstanceID"},
                "PlayMedia", "RecMedia", "RecQualityModes"));
        // The service is added only after all of its actions are attached.
        addService(avTransport);

        Service renderingControl = new Service(RENDERING_CONTROL);
        renderingControl.addAction(action("GetVolume", new String[]{"InstanceID", "Channel"}, "CurrentVolume"));
        renderingControl.addAction(action("SetVolume", new String[]{"InstanceID", "Channel", "DesiredVolume"}));
        renderingControl.addAction(action("SetMute", new String[]{"InstanceID", "Channel", "DesiredMute"}));
        addService(renderingControl);
    }

    /**
     * In arguments are added before out arguments, so the order follows the arrays: GetVolume gets
     * InstanceID and Channel in, then CurrentVolume out. Actions given no out names get in
     * arguments only.
     */
    private static Action action(String name, String[] in, String... out) {
        Action action = new Action(name);
        for (String argument : in) {
            action.addArgument(new Argument(argument, Argument.IN));
        }
        for (String argument : out) {
            action.addArgument(new Argument(argument, Argument.OUT));
        }
        return action;
    }

    public int getDlnaPort() {
        // getHTTPPort is the port of the device's own HTTP server, which answers description and
        // control requests.
        return getHTTPPort();
    }
}
