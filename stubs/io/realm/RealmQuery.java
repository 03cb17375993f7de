// Stand-in for Realm (io.realm): conditions and sort order over the stored objects of one class
// (or over a RealmList). Field names may be dotted paths through links ("user.uid"); through a
// list a condition holds when any element matches.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object row);
    }

    private final Class<E> clazz;
    private final List<E> list;
    private final List<Condition> conditions = new ArrayList<>();
    private boolean negateNext;
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    RealmQuery(Class<E> clazz, List<E> list) {
        this.clazz = clazz;
        this.list = list;
    }

    private RealmQuery(RealmQuery<E> query) {
        this(query.clazz, query.list);
        conditions.addAll(query.conditions);
        sortFields.addAll(query.sortFields);
        sortOrders.addAll(query.sortOrders);
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return addEquals(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return addEquals(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return addEquals(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return addEquals(field, value, true);
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return addEquals(field, value, false);
    }

    public RealmQuery<E> notEqualTo(String field, Boolean value) {
        return addEquals(field, value, false);
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return addEquals(field, value, false);
    }

    public RealmQuery<E> notEqualTo(String field, Long value) {
        return addEquals(field, value, false);
    }

    public RealmQuery<E> in(final String field, final String[] values) {
        add(new Condition() {
            @Override
            public boolean matches(Object row) {
                for (Object actual : values(row, field)) {
                    if (Arrays.asList(values).contains(actual)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return this;
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return addCompare(field, value, 1);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return addCompare(field, value, -1);
    }

    public RealmQuery<E> isNotEmpty(final String field) {
        add(new Condition() {
            @Override
            public boolean matches(Object row) {
                for (Object actual : values(row, field)) {
                    if (actual != null && !"".equals(actual)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return this;
    }

    // The next condition is negated.
    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        sortFields.add(field);
        sortOrders.add(order);
        return this;
    }

    public RealmQuery<E> sort(String[] fields, Sort[] orders) {
        for (int i = 0; i < fields.length; i++) {
            sort(fields[i], orders[i]);
        }
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(new RealmQuery<>(this));
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return run().size();
    }

    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (E row : list != null ? new ArrayList<>(list) : Realm.rows(clazz)) {
            if (matchesAll(row)) {
                rows.add(row);
            }
        }
        for (int i = sortFields.size() - 1; i >= 0; i--) {
            final String field = sortFields.get(i);
            final int direction = sortOrders.get(i) == Sort.ASCENDING ? 1 : -1;
            Collections.sort(rows, new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    // Through a list field this sorts by the list's first element, whereas Realm
                    // rejects sorting on a list field with an IllegalArgumentException.
                    return direction * compareValues(first(values(a, field)), first(values(b, field)));
                }
            });
        }
        return rows;
    }

    private void add(final Condition condition) {
        if (negateNext) {
            negateNext = false;
            conditions.add(new Condition() {
                @Override
                public boolean matches(Object row) {
                    return !condition.matches(row);
                }
            });
        } else {
            conditions.add(condition);
        }
    }

    private boolean matchesAll(Object row) {
        for (Condition condition : conditions) {
            if (!condition.matches(row)) {
                return false;
            }
        }
        return true;
    }

    private RealmQuery<E> addEquals(final String field, final Object value, final boolean equal) {
        add(new Condition() {
            @Override
            public boolean matches(Object row) {
                for (Object actual : values(row, field)) {
                    if (same(actual, value)) {
                        return equal;
                    }
                }
                // Through a list, notEqualTo here holds only when no element equals the value,
                // whereas Realm's link queries match when any element differs.
                return !equal;
            }
        });
        return this;
    }

    private RealmQuery<E> addCompare(final String field, final long value, final int sign) {
        add(new Condition() {
            @Override
            public boolean matches(Object row) {
                for (Object actual : values(row, field)) {
                    if (actual instanceof Number && Long.signum(Long.compare(((Number) actual).longValue(), value)) == sign) {
                        return true;
                    }
                }
                return false;
            }
        });
        return this;
    }

    private static boolean same(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return ((Number) actual).longValue() == ((Number) expected).longValue();
        }
        return Objects.equals(actual, expected);
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    // The values at the end of a dotted path; a list on the way contributes each of its elements.
    private static List<Object> values(Object row, String path) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object object : current) {
                if (object == null) {
                    continue;
                }
                Object value = Realm.read(Realm.field(object.getClass(), name), object);
                if (value instanceof RealmList) {
                    next.addAll((RealmList<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }
}
