/*
 * Contract for turning one scheme match dimension into a QFilter for the given bill row;
 * InspectProDimenBase implements it and may return null.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.match.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.MatchQfilterArgs;

public interface InspectProDimenFactory {

	QFilter buildQfilter(MatchQfilterArgs matchQfilterArgs, InspectProGlobalCache inspectProGlobalCache, DynamicObject calField);
}
