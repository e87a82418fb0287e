package app.ui;

import android.util.SparseIntArray;

/**
 * Static lookup tables keyed by view id, in four pairs; in each pair one map holds the id entry
 * and the other the value entry for the same view id.
 */
public class ResourceTables {
    /**
     * The secondary pair is created in the static block below rather than at declaration; both
     * forms run when the class is initialised, so the pair is never null once the class is loaded.
     */
    public static SparseIntArray secondaryIdMap;
    public static SparseIntArray secondaryValueMap;
    /**
     * The primary, tertiary and quaternary pairs are created at declaration and stay empty until
     * their populate method runs.
     */
    public static SparseIntArray primaryIdMap = new SparseIntArray();
    public static SparseIntArray primaryValueMap = new SparseIntArray();
    public static SparseIntArray tertiaryIdMap = new SparseIntArray();
    public static SparseIntArray tertiaryValueMap = new SparseIntArray();
    public static SparseIntArray quaternaryIdMap = new SparseIntArray();
    public static SparseIntArray quaternaryValueMap = new SparseIntArray();

    // Returns the resource mapped to the view id, or -1 when there is none.
    public static int getMappedId(int viewId, boolean isValue) {
        // Only the secondary pair is consulted here, so views placed only in the primary, tertiary
        // or quaternary maps always get -1 from this method.
        SparseIntArray map = isValue ? secondaryValueMap : secondaryIdMap;
        // The -1 default separates an unmapped view from any stored entry, so callers must test
        // for -1 before using the result.
        return map.get(viewId, -1);
    }

    static {
        secondaryIdMap = new SparseIntArray();
        secondaryValueMap = new SparseIntArray();
    }

    /**
     * Fills the primary pair; each call stores one view id with its id entry and its value entry.
     */
    public static void populatePrimaryMaps() {
        // A later put for the same view id replaces the earlier one, so when an id occurs twice
        // the last call wins.
        putPrimary(AppResources.ViewIds.f0, AppResources.ColorRes2.b, AppResources.ColorRes2.c);
        putPrimary(AppResources.ViewIds.i0, AppResources.ColorRes2.s, AppResources.ColorRes2.q);
        putPrimary(AppResources.ViewIds.E, AppResources.ColorRes2.A0, AppResources.ColorRes2.B0);
        putPrimary(AppResources.ViewIds.R6, AppResources.ColorRes2.l0, AppResources.ColorRes2.m0);
        putPrimary(AppResources.ViewIds.U3, AppResources.ColorRes2.g, AppResources.ColorRes2.h);
        putPrimary(AppResources.ViewIds.V3, AppResources.ColorRes2.g, AppResources.ColorRes2.h);
        putPrimary(AppResources.ViewIds.Y7, AppResources.ColorRes2.l, AppResources.ColorRes2.m);
        putPrimary(AppResources.ViewIds.u6, AppResources.ColorRes2.y0, AppResources.ColorRes2.z0);
        putPrimary(AppResources.ViewIds.Y2, AppResources.ColorRes2.r, AppResources.ColorRes2.p);
        putPrimary(AppResources.ViewIds.Z0, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.U1, AppResources.ColorRes.g, AppResources.ColorRes.h);
        putPrimary(AppResources.ViewIds.Y1, AppResources.ColorRes.h, AppResources.ColorRes.g);
        putPrimary(AppResources.ViewIds.X1, AppResources.ColorRes.h, AppResources.ColorRes.g);
        putPrimary(AppResources.ViewIds.A0, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.H0, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.B7, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.u4, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.s4, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.P7, AppResources.ColorRes2.p0, AppResources.ColorRes2.W);
        // Repeats the entry for ViewIds.Y2 made earlier in this method with the same arguments, so
        // the map ends up the same either way.
        putPrimary(AppResources.ViewIds.Y2, AppResources.ColorRes2.r, AppResources.ColorRes2.p);
        putPrimary(AppResources.ViewIds.N7, AppResources.ColorRes2.E0, AppResources.ColorRes2.h0);
        putPrimary(AppResources.ViewIds.T9, AppResources.ColorRes2.y0, AppResources.ColorRes2.z0);
        // Both arguments are the same entry, so this view maps to one resource in the id map and
        // in the value map alike.
        putPrimary(AppResources.ViewIds.S9, AppResources.ColorRes2.n, AppResources.ColorRes2.n);
        putPrimary(AppResources.ViewIds.r8, AppResources.ColorRes2.A0, AppResources.ColorRes2.B0);
        putPrimary(AppResources.ViewIds.s8, AppResources.ColorRes2.A0, AppResources.ColorRes2.B0);
        putPrimary(AppResources.ViewIds.t8, AppResources.ColorRes2.A0, AppResources.ColorRes2.B0);
        putPrimary(AppResources.ViewIds.u8, AppResources.ColorRes2.A0, AppResources.ColorRes2.B0);
        putPrimary(AppResources.ViewIds.v8, AppResources.ColorRes2.A0, AppResources.ColorRes2.B0);
        putPrimary(AppResources.ViewIds.w8, AppResources.ColorRes2.A0, AppResources.ColorRes2.B0);
        putPrimary(AppResources.ViewIds.x8, AppResources.ColorRes2.A0, AppResources.ColorRes2.B0);
        putPrimary(AppResources.ViewIds.y8, AppResources.ColorRes2.A0, AppResources.ColorRes2.B0);
        putPrimary(AppResources.ViewIds.r6, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.o, AppResources.ColorRes2.D0, AppResources.ColorRes2.x0);
        putPrimary(AppResources.ViewIds.t0, AppResources.ColorRes2.g, AppResources.ColorRes2.h);
        putPrimary(AppResources.ViewIds.y, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.V1, AppResources.ColorRes.h, AppResources.ColorRes.g);
        putPrimary(AppResources.ViewIds.j1, AppResources.ColorRes2.D0, AppResources.ColorRes2.x0);
        putPrimary(AppResources.ViewIds.k0, AppResources.ColorRes2.y0, AppResources.ColorRes2.z0);
        putPrimary(AppResources.ViewIds.h, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.r, AppResources.ColorRes2.y0, AppResources.ColorRes2.z0);
        putPrimary(AppResources.ViewIds.S3, AppResources.ColorRes2.r, AppResources.ColorRes2.p);
        putPrimary(AppResources.ViewIds.p8, AppResources.ColorRes2.y0, AppResources.ColorRes2.x0);
        putPrimary(AppResources.ViewIds.A3, AppResources.ColorRes2.D0, AppResources.ColorRes2.x0);
        putPrimary(AppResources.ViewIds.m3, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.a5, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.X, AppResources.ColorRes2.r, AppResources.ColorRes2.p);
        putPrimary(AppResources.ViewIds.F5, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putPrimary(AppResources.ViewIds.y9, AppResources.ColorRes.v, AppResources.ColorRes.u);
        putPrimary(AppResources.ViewIds.d4, AppResources.ColorRes2.u0, AppResources.ColorRes2.w0);
    }

    /**
     * Writes both primary maps under one key so the pair always holds the same set of view ids.
     */
    public static void putPrimary(int viewId, int primaryId, int primaryValue) {
        primaryIdMap.put(viewId, primaryId);
        primaryValueMap.put(viewId, primaryValue);
    }

    /**
     * Fills the secondary pair, which is the pair getMappedId reads.
     */
    public static void populateSecondaryMaps() {
        // Most rows here store ColorRes.l as the id entry and ColorRes.k as the value entry, the
        // reverse of the usual primary order.
        putSecondary(AppResources.ViewIds.c2, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.Q1, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.Y3, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.Y3, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.E0, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.j0, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putSecondary(AppResources.ViewIds.I8, AppResources.ColorRes.k, AppResources.ColorRes.l);
        // ViewIds.E0 was already stored with l then k; this later call swaps the pair to k then l,
        // and it is the one that remains.
        putSecondary(AppResources.ViewIds.E0, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putSecondary(AppResources.ViewIds.J0, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putSecondary(AppResources.ViewIds.c2, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.A5, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.F6, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.j0, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putSecondary(AppResources.ViewIds.a7, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.j7, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.m6, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.l7, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.i7, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.g7, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.a7, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.W, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.w, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.v, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.x, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.R0, AppResources.ColorRes.l, AppResources.ColorRes.k);
        // ViewIds.J0 was stored earlier with k then l; this later call leaves it as l then k.
        putSecondary(AppResources.ViewIds.J0, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putSecondary(AppResources.ViewIds.E9, AppResources.ColorRes.l, AppResources.ColorRes.k);
    }

    /**
     * Writes both secondary maps under one key so a lookup in either map finds the same set of
     * views.
     */
    public static void putSecondary(int viewId, int secondaryId, int secondaryValue) {
        secondaryIdMap.put(viewId, secondaryId);
        secondaryValueMap.put(viewId, secondaryValue);
    }

    /**
     * Fills mostly the tertiary pair, but two calls below write into other pairs.
     */
    public static void populateTertiaryMaps() {
        putTertiary(AppResources.ViewIds.C4, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putTertiary(AppResources.ViewIds.K4, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putTertiary(AppResources.ViewIds.G4, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putTertiary(AppResources.ViewIds.S8, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putTertiary(AppResources.ViewIds.G, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putTertiary(AppResources.ViewIds.X8, AppResources.ColorRes.v, AppResources.ColorRes.u);
        putTertiary(AppResources.ViewIds.U1, AppResources.ColorRes.h, AppResources.ColorRes.g);
        putTertiary(AppResources.ViewIds.R2, AppResources.ColorRes.k, AppResources.ColorRes.l);
        // Writes ViewIds.A7 into the primary pair, not the tertiary pair, so its result depends on
        // this method running after populatePrimaryMaps, which initAll ensures.
        putPrimary(AppResources.ViewIds.A7, AppResources.ColorRes.v, AppResources.ColorRes.u);
        putTertiary(AppResources.ViewIds.v6, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putTertiary(AppResources.ViewIds.g6, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putTertiary(AppResources.ViewIds.I5, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putTertiary(AppResources.ViewIds.y5, AppResources.ColorRes.l, AppResources.ColorRes.k);
        // Overwrites the earlier ViewIds.U1 tertiary row; the value entry becomes ColorRes.k in
        // place of ColorRes.g.
        putTertiary(AppResources.ViewIds.U1, AppResources.ColorRes.h, AppResources.ColorRes.k);
        // Writes ViewIds.W into the quaternary pair from this method; a later quaternary put with
        // the same key would replace it.
        putQuaternary(AppResources.ViewIds.W, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putTertiary(AppResources.ViewIds.b5, AppResources.ColorRes.k, AppResources.ColorRes.l);
    }

    /**
     * Writes both tertiary maps under one key so the pair stays in step.
     */
    public static void putTertiary(int viewId, int tertiaryId, int tertiaryValue) {
        tertiaryIdMap.put(viewId, tertiaryId);
        tertiaryValueMap.put(viewId, tertiaryValue);
    }

    /**
     * Fills the quaternary pair. Several view ids appear more than once, and for each of them only
     * the last call counts.
     */
    public static void populateQuaternaryMaps() {
        putQuaternary(AppResources.ViewIds.g8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.i8, AppResources.ColorRes.j, AppResources.ColorRes.j);
        putQuaternary(AppResources.ViewIds.b4, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.f4, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.D9, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.L8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.K8, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.C3, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.U5, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.I7, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.z9, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.n4, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.Y8, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.U2, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.D2, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.O8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.A, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.s1, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.r1, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.F3, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.B3, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.F3, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.b, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.L7, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.N5, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.G0, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.j3, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.L3, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.M3, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.z2, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.L9, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.h3, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.g3, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.Y4, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.ia, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.D5, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.C5, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.W0, AppResources.ColorRes.p, AppResources.ColorRes.q);
        // ViewIds.y7 is the only row here that stores ColorRes.q as the id entry and ColorRes.p as
        // the value entry, the reverse of the common order.
        putQuaternary(AppResources.ViewIds.y7, AppResources.ColorRes.q, AppResources.ColorRes.p);
        putQuaternary(AppResources.ViewIds.N9, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.o7, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.m9, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.n9, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.n7, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.f5, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.N, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.P, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.c8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.f, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.W8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.ga, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.k2, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.l2, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.h5, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.m9, AppResources.ColorRes.p, AppResources.ColorRes.q);
        // ViewIds.n9 was stored earlier with n and o; this call replaces it with p and q.
        putQuaternary(AppResources.ViewIds.n9, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.p2, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.o2, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.n2, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.ia, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.u6, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.z9, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.F, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.R8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.E1, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.f2, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.d1, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.j8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.n8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.n, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.a4, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.l9, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.f6, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.W9, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.k9, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.i3, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.w6, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.y6, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.t6, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.H, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.H9, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.d, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.P8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.k9, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.k9, AppResources.ColorRes.n, AppResources.ColorRes.o);
        // ViewIds.z9 was stored twice before with p and q; this last call leaves it as l then k.
        putQuaternary(AppResources.ViewIds.z9, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putQuaternary(AppResources.ViewIds.I1, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putQuaternary(AppResources.ViewIds.W7, AppResources.ColorRes.l, AppResources.ColorRes.k);
        putQuaternary(AppResources.ViewIds.w2, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putQuaternary(AppResources.ViewIds.x2, AppResources.ColorRes.k, AppResources.ColorRes.l);
        putQuaternary(AppResources.ViewIds.A6, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.D8, AppResources.ColorRes.l, AppResources.ColorRes.k);
        // The value entry here is ColorRes.c, not the q that most rows use.
        putQuaternary(AppResources.ViewIds.t0, AppResources.ColorRes.p, AppResources.ColorRes.c);
        putQuaternary(AppResources.ViewIds.g8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.h8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.U5, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.k0, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.p, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.s0, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.g8, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.l4, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.e5, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.d5, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.q6, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.N0, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.P0, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.e7, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.K1, AppResources.ColorRes.n, AppResources.ColorRes.o);
        putQuaternary(AppResources.ViewIds.v0, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.d2, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.l, AppResources.ColorRes.p, AppResources.ColorRes.q);
        putQuaternary(AppResources.ViewIds.q8, AppResources.ColorRes.n, AppResources.ColorRes.o);
    }

    /**
     * Writes both quaternary maps under one key so the pair stays in step.
     */
    public static void putQuaternary(int viewId, int quaternaryId, int quaternaryValue) {
        quaternaryIdMap.put(viewId, quaternaryId);
        quaternaryValueMap.put(viewId, quaternaryValue);
    }

    /**
     * The order matters: the tertiary step writes to the primary and quaternary pairs, and any key
     * written in more than one step keeps the value from the step that ran last.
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
