// Stand-in for the platform's query filter: property, operator and value, with and/or nests,
// evaluated in Java on loaded objects (see kd.bos.stub.Filters).
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

public class QFilter {

    private static final String EXISTS = "exists";
    private static final String NOT_EXISTS = "not exists";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public static QFilter exists(String entryProperty, QFilter sub) {
        return new QFilter(entryProperty, EXISTS, sub);
    }

    public static QFilter notExists(String entryProperty, QFilter sub) {
        return new QFilter(entryProperty, NOT_EXISTS, sub);
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter other) {
        nests.add(new QFilterNest("and", other));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new QFilterNest("or", other));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value instanceof QFilter ? ((QFilter) value).copy() : value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.op, nest.filter.copy()));
        }
        return copy;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The filters and()/or()-ed in so far, in order; deep also lists the nests of those filters. */
    public List<QFilterNest> getNests(boolean deep) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (deep) {
                result.addAll(nest.filter.getNests(true));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.op).append(' ').append(nest.filter);
        }
        return text.append(')').toString();
    }

    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
