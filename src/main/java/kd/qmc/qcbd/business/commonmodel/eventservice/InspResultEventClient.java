package kd.qmc.qcbd.business.commonmodel.eventservice;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 监听者的扩展点
 */
public class InspResultEventClient extends AbstractFormPlugin implements IEventServicePlugin {
}
