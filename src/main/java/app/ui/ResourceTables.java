/*
 * Static lookup tables that map a view id to a pair of resource ids, kept in four groups (primary,
 * secondary, tertiary, quaternary), each with an Id map and a Value map under the same keys. Each
 * populate method fills a group through its put helper, which writes both maps of that group for
 * one view id. initAll runs the fills in the order primary, tertiary, quaternary, secondary. Only
 * the secondary pair is read here, through getMappedId, and because SparseIntArray.put replaces an
 * existing key, a view id written twice keeps only its last pair.
 */
package app.ui;

import android.util.SparseIntArray;
import com.galsavik.digitalsignageTv.R;

public class ResourceTables {
    /**
     * Created in the static block below rather than inline; together with secondaryValueMap it is
     * the only group getMappedId reads.
     */
    public static SparseIntArray secondaryIdMap;
    public static SparseIntArray secondaryValueMap;
    /**
     * The other three groups are created at class load and stay empty until their populate method
     * runs.
     */
    public static SparseIntArray primaryIdMap = new SparseIntArray();
    public static SparseIntArray primaryValueMap = new SparseIntArray();
    public static SparseIntArray tertiaryIdMap = new SparseIntArray();
    public static SparseIntArray tertiaryValueMap = new SparseIntArray();
    public static SparseIntArray quaternaryIdMap = new SparseIntArray();
    public static SparseIntArray quaternaryValueMap = new SparseIntArray();

    // Returns the resource mapped to the view id, or -1 when there is none.
    public static int getMappedId(int viewId, boolean isValue) {
        // True selects the Value map and false the Id map. Before populateSecondaryMaps runs, both
        // maps are empty, so every lookup returns -1. For a view id stored as (R.color.l,
        // R.color.k), false returns R.color.l and true returns R.color.k.
        SparseIntArray map = isValue ? secondaryValueMap : secondaryIdMap;
        return map.get(viewId, -1);
    }

    static {
        // The static initializer runs once at class load, before any static method here, so both
        // secondary maps exist by the first getMappedId call.
        secondaryIdMap = new SparseIntArray();
        secondaryValueMap = new SparseIntArray();
    }

    /**
     * Fills the primary group. The first resource of each call goes to primaryIdMap and the second
     * to primaryValueMap. Entries mix drawable and color resources, so a reader of these maps must
     * know which kind a given view id holds.
     */
    public static void populatePrimaryMaps() {
        putPrimary(R.id.f0, R.drawable.b, R.drawable.c);
        putPrimary(R.id.i0, R.drawable.s, R.drawable.q);
        putPrimary(R.id.E, R.drawable.A0, R.drawable.B0);
        putPrimary(R.id.R6, R.drawable.l0, R.drawable.m0);
        putPrimary(R.id.U3, R.drawable.g, R.drawable.h);
        putPrimary(R.id.V3, R.drawable.g, R.drawable.h);
        putPrimary(R.id.Y7, R.drawable.l, R.drawable.m);
        putPrimary(R.id.u6, R.drawable.y0, R.drawable.z0);
        putPrimary(R.id.Y2, R.drawable.r, R.drawable.p);
        putPrimary(R.id.Z0, R.color.k, R.color.l);
        putPrimary(R.id.U1, R.color.g, R.color.h);
        putPrimary(R.id.Y1, R.color.h, R.color.g);
        putPrimary(R.id.X1, R.color.h, R.color.g);
        putPrimary(R.id.A0, R.color.k, R.color.l);
        putPrimary(R.id.H0, R.color.k, R.color.l);
        putPrimary(R.id.B7, R.color.k, R.color.l);
        putPrimary(R.id.u4, R.color.k, R.color.l);
        putPrimary(R.id.s4, R.color.k, R.color.l);
        putPrimary(R.id.P7, R.drawable.p0, R.drawable.W);
        // Y2 was already written above with the same pair, so this call changes nothing.
        putPrimary(R.id.Y2, R.drawable.r, R.drawable.p);
        putPrimary(R.id.N7, R.drawable.E0, R.drawable.h0);
        putPrimary(R.id.T9, R.drawable.y0, R.drawable.z0);
        // S9 stores R.drawable.n in both maps, so either lookup gives the same drawable.
        putPrimary(R.id.S9, R.drawable.n, R.drawable.n);
        putPrimary(R.id.r8, R.drawable.A0, R.drawable.B0);
        putPrimary(R.id.s8, R.drawable.A0, R.drawable.B0);
        putPrimary(R.id.t8, R.drawable.A0, R.drawable.B0);
        putPrimary(R.id.u8, R.drawable.A0, R.drawable.B0);
        putPrimary(R.id.v8, R.drawable.A0, R.drawable.B0);
        putPrimary(R.id.w8, R.drawable.A0, R.drawable.B0);
        putPrimary(R.id.x8, R.drawable.A0, R.drawable.B0);
        putPrimary(R.id.y8, R.drawable.A0, R.drawable.B0);
        putPrimary(R.id.r6, R.color.k, R.color.l);
        putPrimary(R.id.o, R.drawable.D0, R.drawable.x0);
        putPrimary(R.id.t0, R.drawable.g, R.drawable.h);
        putPrimary(R.id.y, R.color.k, R.color.l);
        putPrimary(R.id.V1, R.color.h, R.color.g);
        putPrimary(R.id.j1, R.drawable.D0, R.drawable.x0);
        putPrimary(R.id.k0, R.drawable.y0, R.drawable.z0);
        putPrimary(R.id.h, R.color.k, R.color.l);
        putPrimary(R.id.r, R.drawable.y0, R.drawable.z0);
        putPrimary(R.id.S3, R.drawable.r, R.drawable.p);
        putPrimary(R.id.p8, R.drawable.y0, R.drawable.x0);
        putPrimary(R.id.A3, R.drawable.D0, R.drawable.x0);
        putPrimary(R.id.m3, R.color.k, R.color.l);
        putPrimary(R.id.a5, R.color.k, R.color.l);
        putPrimary(R.id.X, R.drawable.r, R.drawable.p);
        putPrimary(R.id.F5, R.color.k, R.color.l);
        putPrimary(R.id.y9, R.color.v, R.color.u);
        putPrimary(R.id.d4, R.drawable.u0, R.drawable.w0);
    }

    /**
     * Writes both primary maps under the same key, so the two maps hold the same set of view ids
     * as long as only this helper writes them.
     */
    public static void putPrimary(int viewId, int primaryId, int primaryValue) {
        primaryIdMap.put(viewId, primaryId);
        primaryValueMap.put(viewId, primaryValue);
    }

    /**
     * Fills the secondary group that getMappedId reads, and repeated ids keep their last pair. E0
     * gets (l, k) and then (k, l), so getMappedId(E0, false) ends as R.color.k, and J0 likewise
     * ends as (l, k). c2, Y3, j0 and a7 repeat with the same pair.
     */
    public static void populateSecondaryMaps() {
        putSecondary(R.id.c2, R.color.l, R.color.k);
        putSecondary(R.id.Q1, R.color.l, R.color.k);
        putSecondary(R.id.Y3, R.color.l, R.color.k);
        putSecondary(R.id.Y3, R.color.l, R.color.k);
        putSecondary(R.id.E0, R.color.l, R.color.k);
        putSecondary(R.id.j0, R.color.k, R.color.l);
        putSecondary(R.id.I8, R.color.k, R.color.l);
        putSecondary(R.id.E0, R.color.k, R.color.l);
        putSecondary(R.id.J0, R.color.k, R.color.l);
        putSecondary(R.id.c2, R.color.l, R.color.k);
        putSecondary(R.id.A5, R.color.l, R.color.k);
        putSecondary(R.id.F6, R.color.l, R.color.k);
        putSecondary(R.id.j0, R.color.k, R.color.l);
        putSecondary(R.id.a7, R.color.l, R.color.k);
        putSecondary(R.id.j7, R.color.l, R.color.k);
        putSecondary(R.id.m6, R.color.l, R.color.k);
        putSecondary(R.id.l7, R.color.l, R.color.k);
        putSecondary(R.id.i7, R.color.l, R.color.k);
        putSecondary(R.id.g7, R.color.l, R.color.k);
        putSecondary(R.id.a7, R.color.l, R.color.k);
        putSecondary(R.id.W, R.color.l, R.color.k);
        putSecondary(R.id.w, R.color.l, R.color.k);
        putSecondary(R.id.v, R.color.l, R.color.k);
        putSecondary(R.id.x, R.color.l, R.color.k);
        putSecondary(R.id.R0, R.color.l, R.color.k);
        putSecondary(R.id.J0, R.color.l, R.color.k);
        putSecondary(R.id.E9, R.color.l, R.color.k);
    }

    /**
     * Writes both secondary maps under one key, keeping them aligned for getMappedId's two modes.
     */
    public static void putSecondary(int viewId, int secondaryId, int secondaryValue) {
        secondaryIdMap.put(viewId, secondaryId);
        secondaryValueMap.put(viewId, secondaryValue);
    }

    /**
     * Fills the tertiary group. U1 is written first as (h, g) and then as (h, k), so
     * tertiaryValueMap ends with R.color.k for it.
     */
    public static void populateTertiaryMaps() {
        putTertiary(R.id.C4, R.color.k, R.color.l);
        putTertiary(R.id.K4, R.color.k, R.color.l);
        putTertiary(R.id.G4, R.color.k, R.color.l);
        putTertiary(R.id.S8, R.color.k, R.color.l);
        putTertiary(R.id.G, R.color.k, R.color.l);
        putTertiary(R.id.X8, R.color.v, R.color.u);
        putTertiary(R.id.U1, R.color.h, R.color.g);
        putTertiary(R.id.R2, R.color.k, R.color.l);
        // This call writes A7 into the primary maps, and the W call below writes into the
        // quaternary maps, though both sit in the tertiary list. initAll runs this after
        // populatePrimaryMaps and before populateQuaternaryMaps, and neither of those writes A7 or
        // W, so both entries survive.
        putPrimary(R.id.A7, R.color.v, R.color.u);
        putTertiary(R.id.v6, R.color.k, R.color.l);
        putTertiary(R.id.g6, R.color.k, R.color.l);
        putTertiary(R.id.I5, R.color.l, R.color.k);
        putTertiary(R.id.y5, R.color.l, R.color.k);
        putTertiary(R.id.U1, R.color.h, R.color.k);
        putQuaternary(R.id.W, R.color.p, R.color.q);
        putTertiary(R.id.b5, R.color.k, R.color.l);
    }

    public static void putTertiary(int viewId, int tertiaryId, int tertiaryValue) {
        tertiaryIdMap.put(viewId, tertiaryId);
        tertiaryValueMap.put(viewId, tertiaryValue);
    }

    /**
     * Fills the quaternary group, where several ids repeat and keep their last pair. z9 is written
     * as (p, q) twice and then as (l, k), so it ends as (l, k), and n9 goes from (n, o) to (p, q).
     * g8, m9, k9, ia, F3 and U5 repeat with the same pair.
     */
    public static void populateQuaternaryMaps() {
        putQuaternary(R.id.g8, R.color.p, R.color.q);
        // i8 stores R.color.j in both maps, so both lookups give the same color.
        putQuaternary(R.id.i8, R.color.j, R.color.j);
        putQuaternary(R.id.b4, R.color.p, R.color.q);
        putQuaternary(R.id.f4, R.color.p, R.color.q);
        putQuaternary(R.id.D9, R.color.p, R.color.q);
        putQuaternary(R.id.L8, R.color.p, R.color.q);
        putQuaternary(R.id.K8, R.color.n, R.color.o);
        putQuaternary(R.id.C3, R.color.p, R.color.q);
        putQuaternary(R.id.U5, R.color.p, R.color.q);
        putQuaternary(R.id.I7, R.color.p, R.color.q);
        putQuaternary(R.id.z9, R.color.p, R.color.q);
        putQuaternary(R.id.n4, R.color.n, R.color.o);
        putQuaternary(R.id.Y8, R.color.n, R.color.o);
        putQuaternary(R.id.U2, R.color.p, R.color.q);
        putQuaternary(R.id.D2, R.color.n, R.color.o);
        putQuaternary(R.id.O8, R.color.p, R.color.q);
        putQuaternary(R.id.A, R.color.n, R.color.o);
        putQuaternary(R.id.s1, R.color.p, R.color.q);
        putQuaternary(R.id.r1, R.color.n, R.color.o);
        putQuaternary(R.id.F3, R.color.n, R.color.o);
        putQuaternary(R.id.B3, R.color.p, R.color.q);
        putQuaternary(R.id.F3, R.color.n, R.color.o);
        putQuaternary(R.id.b, R.color.p, R.color.q);
        putQuaternary(R.id.L7, R.color.p, R.color.q);
        putQuaternary(R.id.N5, R.color.p, R.color.q);
        putQuaternary(R.id.G0, R.color.p, R.color.q);
        putQuaternary(R.id.j3, R.color.p, R.color.q);
        putQuaternary(R.id.L3, R.color.p, R.color.q);
        putQuaternary(R.id.M3, R.color.n, R.color.o);
        putQuaternary(R.id.z2, R.color.p, R.color.q);
        putQuaternary(R.id.L9, R.color.p, R.color.q);
        putQuaternary(R.id.h3, R.color.p, R.color.q);
        putQuaternary(R.id.g3, R.color.n, R.color.o);
        putQuaternary(R.id.Y4, R.color.n, R.color.o);
        putQuaternary(R.id.ia, R.color.p, R.color.q);
        putQuaternary(R.id.D5, R.color.p, R.color.q);
        putQuaternary(R.id.C5, R.color.n, R.color.o);
        putQuaternary(R.id.W0, R.color.p, R.color.q);
        // y7 holds the usual pair in reverse order, with R.color.q first and R.color.p second.
        putQuaternary(R.id.y7, R.color.q, R.color.p);
        putQuaternary(R.id.N9, R.color.p, R.color.q);
        putQuaternary(R.id.o7, R.color.p, R.color.q);
        putQuaternary(R.id.m9, R.color.p, R.color.q);
        putQuaternary(R.id.n9, R.color.n, R.color.o);
        putQuaternary(R.id.n7, R.color.p, R.color.q);
        putQuaternary(R.id.f5, R.color.p, R.color.q);
        putQuaternary(R.id.N, R.color.p, R.color.q);
        putQuaternary(R.id.P, R.color.n, R.color.o);
        putQuaternary(R.id.c8, R.color.p, R.color.q);
        putQuaternary(R.id.f, R.color.p, R.color.q);
        putQuaternary(R.id.W8, R.color.p, R.color.q);
        putQuaternary(R.id.ga, R.color.p, R.color.q);
        putQuaternary(R.id.k2, R.color.p, R.color.q);
        putQuaternary(R.id.l2, R.color.n, R.color.o);
        putQuaternary(R.id.h5, R.color.p, R.color.q);
        putQuaternary(R.id.m9, R.color.p, R.color.q);
        putQuaternary(R.id.n9, R.color.p, R.color.q);
        putQuaternary(R.id.p2, R.color.p, R.color.q);
        putQuaternary(R.id.o2, R.color.n, R.color.o);
        putQuaternary(R.id.n2, R.color.n, R.color.o);
        putQuaternary(R.id.ia, R.color.p, R.color.q);
        putQuaternary(R.id.u6, R.color.p, R.color.q);
        putQuaternary(R.id.z9, R.color.p, R.color.q);
        putQuaternary(R.id.F, R.color.n, R.color.o);
        putQuaternary(R.id.R8, R.color.p, R.color.q);
        putQuaternary(R.id.E1, R.color.p, R.color.q);
        putQuaternary(R.id.f2, R.color.p, R.color.q);
        putQuaternary(R.id.d1, R.color.p, R.color.q);
        putQuaternary(R.id.j8, R.color.p, R.color.q);
        putQuaternary(R.id.n8, R.color.p, R.color.q);
        putQuaternary(R.id.n, R.color.p, R.color.q);
        putQuaternary(R.id.a4, R.color.p, R.color.q);
        putQuaternary(R.id.l9, R.color.p, R.color.q);
        putQuaternary(R.id.f6, R.color.p, R.color.q);
        putQuaternary(R.id.W9, R.color.p, R.color.q);
        putQuaternary(R.id.k9, R.color.n, R.color.o);
        putQuaternary(R.id.i3, R.color.p, R.color.q);
        putQuaternary(R.id.w6, R.color.p, R.color.q);
        putQuaternary(R.id.y6, R.color.n, R.color.o);
        putQuaternary(R.id.t6, R.color.p, R.color.q);
        putQuaternary(R.id.H, R.color.p, R.color.q);
        putQuaternary(R.id.H9, R.color.p, R.color.q);
        putQuaternary(R.id.d, R.color.p, R.color.q);
        putQuaternary(R.id.P8, R.color.p, R.color.q);
        putQuaternary(R.id.k9, R.color.n, R.color.o);
        putQuaternary(R.id.k9, R.color.n, R.color.o);
        putQuaternary(R.id.z9, R.color.l, R.color.k);
        putQuaternary(R.id.I1, R.color.l, R.color.k);
        putQuaternary(R.id.W7, R.color.l, R.color.k);
        putQuaternary(R.id.w2, R.color.k, R.color.l);
        putQuaternary(R.id.x2, R.color.k, R.color.l);
        putQuaternary(R.id.A6, R.color.p, R.color.q);
        putQuaternary(R.id.D8, R.color.l, R.color.k);
        putQuaternary(R.id.t0, R.color.p, R.color.c);
        putQuaternary(R.id.g8, R.color.p, R.color.q);
        putQuaternary(R.id.h8, R.color.p, R.color.q);
        putQuaternary(R.id.U5, R.color.p, R.color.q);
        putQuaternary(R.id.k0, R.color.p, R.color.q);
        putQuaternary(R.id.p, R.color.p, R.color.q);
        putQuaternary(R.id.s0, R.color.p, R.color.q);
        putQuaternary(R.id.g8, R.color.p, R.color.q);
        putQuaternary(R.id.l4, R.color.p, R.color.q);
        putQuaternary(R.id.e5, R.color.p, R.color.q);
        putQuaternary(R.id.d5, R.color.n, R.color.o);
        putQuaternary(R.id.q6, R.color.p, R.color.q);
        putQuaternary(R.id.N0, R.color.p, R.color.q);
        putQuaternary(R.id.P0, R.color.n, R.color.o);
        putQuaternary(R.id.e7, R.color.p, R.color.q);
        putQuaternary(R.id.K1, R.color.n, R.color.o);
        putQuaternary(R.id.v0, R.color.p, R.color.q);
        putQuaternary(R.id.d2, R.color.p, R.color.q);
        putQuaternary(R.id.l, R.color.p, R.color.q);
        putQuaternary(R.id.q8, R.color.n, R.color.o);
    }

    /**
     * Writes both quaternary maps under one key; populateTertiaryMaps also calls it, for W.
     */
    public static void putQuaternary(int viewId, int quaternaryId, int quaternaryValue) {
        quaternaryIdMap.put(viewId, quaternaryId);
        quaternaryValueMap.put(viewId, quaternaryValue);
    }

    /**
     * Runs the four fills in a fixed order inside one try block, so an exception in an earlier
     * fill skips every later one and leaves those groups empty. The secondary group, the one
     * getMappedId reads, comes last, so a failure in any earlier fill leaves it empty. Calling
     * this again rewrites the same keys with the same values.
     */
    public static void initAll() {
        try {
            populatePrimaryMaps();
            populateTertiaryMaps();
            populateQuaternaryMaps();
            populateSecondaryMaps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
