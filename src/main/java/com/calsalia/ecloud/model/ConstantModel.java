/*
 * Holds the chat client's shared constants and a few stateless helpers. A static initializer runs
 * once, when the class is first used, and fills three tables: emoticon keyword to drawable id,
 * drawable id back to keyword, and message status code to label. The four int arrays give the
 * display order of each emoticon set, and the maps translate between those drawables and their
 * text keywords; arrays and maps are kept in step only by hand. The nested classes group plain int
 * codes for messages, chats, files, uploads and users. Besides the public maps, the only mutable
 * state is a private counter that getGroupId advances on every call, and PAGE_SIZE is a float, so
 * an int count divided by it keeps its fraction (25 / 12 gives about 2.08, not 2).
 */
package com.calsalia.ecloud.model;

import android.annotation.SuppressLint;

import com.calsalia.ecloud.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Every member is static or a nested class, so callers read values as ConstantModel.X. The nested
 * classes are non-static inner classes, but their fields are compile-time constants, which Java
 * allows as static members, so callers read ConstantModel.MsgType.NORMAL_MSG without creating any
 * instance.
 */
public final class ConstantModel {

    public static final String EC_CHATID = "0000000000000000000";
    public static final String EC_NHHOT = "1387201386";
    //每页拥有的数据个数
    public static final float PAGE_SIZE = 12;

    //聊天消息查询条数
    public static final int CHAT_PAGE_SIZE = 20;
    /**
     * Keyword-to-drawable lookup, filled only by the static initializer below. Keys are exact,
     * case-sensitive strings, and a keyword that was never put yields null from get, so a caller
     * must check the result before unboxing it to int.
     */
    public static HashMap<String, Integer> name_face_mapping = new HashMap<String, Integer>();

    /**
     * The annotation only silences Android lint's advice to use SparseArray for Integer keys; the
     * map is still an ordinary HashMap with boxed ids. It turns a drawable id back into its
     * keyword, e.g. R.drawable.face_ok gives "ok". Not every keyword has a reverse entry: "dh",
     * "dsj" and "email" are put only into name_face_mapping, so looking up their drawables here
     * returns null.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, String> face_name_mapping = new HashMap<Integer, String>();
    /**
     * Maps a send-state code to its display label. Its keys are 0, 1, 2, 3 and 9, which match
     * SendFlag.SEND, UNSEND, SEND_ERR, READED and SEND_INVALID, so get(SendFlag.UPLOADING) or
     * get(SendFlag.DOWNLOAD_ERR) returns null.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, String> MessageStauts = new HashMap<Integer, String>();
    /**
     * Display order of the general emoticon set: an index into this array gives a drawable id, and
     * face_name_mapping turns that id into its keyword. Each id here has a reverse entry in the
     * static initializer. The fj-prefixed, huiy, dh, dsj and email drawables exist only in the
     * maps, so they cannot be reached by index here.
     */
    public static final int common_face_array[] = {R.drawable.face_wx, R.drawable.face_han,
            R.drawable.face_am, R.drawable.face_by, R.drawable.face_bs, R.drawable.face_bz,
            R.drawable.face_bx, R.drawable.face_dk, R.drawable.face_dx, R.drawable.face_tx,
            R.drawable.face_tu, R.drawable.face_tp, R.drawable.face_ex, R.drawable.face_nu,
            R.drawable.face_gg, R.drawable.face_hxiu, R.drawable.face_hx, R.drawable.face_jk,
            R.drawable.face_ka, R.drawable.face_kl, R.drawable.face_kun, R.drawable.face_lh,
            R.drawable.face_ng, R.drawable.face_girl, R.drawable.face_wq, R.drawable.face_qq,
            R.drawable.face_se, R.drawable.face_shuai, R.drawable.face_yun, R.drawable.face_zhu,
            R.drawable.face_yw, R.drawable.face_fd, R.drawable.face_fdou, R.drawable.face_yhh,
            R.drawable.face_heng, R.drawable.face_baib, R.drawable.face_gz2, R.drawable.face_hxiao,
            R.drawable.face_hy, R.drawable.face_je, R.drawable.face_jy, R.drawable.face_jl,
            R.drawable.face_ku, R.drawable.face_lhan, R.drawable.face_llei, R.drawable.face_shh,
            R.drawable.face_tc, R.drawable.face_xia, R.drawable.face_xu, R.drawable.face_yx,
            R.drawable.face_zhk, R.drawable.face_qd, R.drawable.face_coffee, R.drawable.face_ws,
            R.drawable.face_money, R.drawable.face_gz1, R.drawable.face_bq, R.drawable.face_cj,
            R.drawable.face_lh2, R.drawable.face_sl, R.drawable.face_yb, R.drawable.face_ok,
            R.drawable.face_xh, R.drawable.face_xs, R.drawable.face_ax, R.drawable.face_ppq,
            R.drawable.face_dao, R.drawable.face_zq, R.drawable.face_music, R.drawable.face_lw,
            R.drawable.face_jiub, R.drawable.face_pj, R.drawable.face_sj, R.drawable.face_xg,
            R.drawable.face_yaow};
    /**
     * Second emoticon set. Its sixteen drawables are mapped both ways in the blocks that start
     * with "bbn", so a drawable added here also needs two put calls there, or its keyword lookup
     * returns null.
     */
    public static final int longxin_array[] = {R.drawable.face_bbn, R.drawable.face_dsxs,
            R.drawable.face_ftd, R.drawable.face_hwg, R.drawable.face_kgnk, R.drawable.face_kzw,
            R.drawable.face_l, R.drawable.face_ldwa, R.drawable.face_mhbjw,
            R.drawable.face_mmd, R.drawable.face_mtc , R.drawable.face_wbcy,
            R.drawable.face_wbtwbt, R.drawable.face_wc, R.drawable.face_wsts, R.drawable.face_ym};
    /**
     * Mixes the n_face_ drawables with the face_n drawables from face_ndd onward. Keywords for
     * both groups start with n (n_face_ok is "nok", face_ndd is "ndd"), which keeps them apart
     * from common-set keywords such as "ok".
     */
    public static final int niu_face_array[] = {R.drawable.n_face_ok, R.drawable.n_face_no,
            R.drawable.n_face_cc, R.drawable.n_face_dy, R.drawable.n_face_dnfz, R.drawable.n_face_ds,
            R.drawable.n_face_dbq, R.drawable.n_face_fd, R.drawable.n_face_fdn,
            R.drawable.n_face_fn, R.drawable.n_face_hxiu, R.drawable.n_face_hx,
            R.drawable.n_face_jy, R.drawable.n_face_kj, R.drawable.n_face_lei,
            R.drawable.n_face_nlmm, R.drawable.n_face_nb, R.drawable.n_face_tq,
            R.drawable.n_face_tqiu, R.drawable.n_face_xx, R.drawable.n_face_xhnf,
            R.drawable.n_face_xw, R.drawable.n_face_yw, R.drawable.n_face_zan,
            R.drawable.n_face_zxr, R.drawable.n_face_zk, R.drawable.n_face_dshu,
            R.drawable.n_face_lhai, R.drawable.n_face_nguo, R.drawable.n_face_girl,
            R.drawable.n_face_yb ,R.drawable.face_ndd, R.drawable.face_ndl,
            R.drawable.face_ngl, R.drawable.face_nheng, R.drawable.face_njr,
            R.drawable.face_njiong, R.drawable.face_ndk, R.drawable.face_nku,
            R.drawable.face_nmg , R.drawable.face_ncs, R.drawable.face_nsx,
            R.drawable.face_ntx, R.drawable.face_nwq, R.drawable.face_ntc,
            R.drawable.face_nsh,R.drawable.face_nzd,R.drawable.face_nkun};
	/**
	 * Holds the nl-prefixed drawables followed by the christmas drawables, so one index range
	 * covers both. Their keywords have different shapes: nl drawables drop the prefix (face_nlcf
	 * is "cf"), while christmas ones take an sd_ keyword.
	 */
	public static final int longtuarray[] = {R.drawable.face_nlcf,R.drawable.face_nldz,
			R.drawable.face_nlgz, R.drawable.face_nlhb,R.drawable.face_nlhd,
			R.drawable.face_nlhj,R.drawable.face_nlhkx,R.drawable.face_nlhy,
			R.drawable.face_nljy,R.drawable.face_nlmcw,R.drawable.face_nlmmd,
			R.drawable.face_nlnl,R.drawable.face_nlppt,R.drawable.face_nlqk,
			R.drawable.face_nlxx,R.drawable.face_nlyb,R.drawable.face_nlyd,
			R.drawable.face_nlys,R.drawable.face_nlzj,R.drawable.face_nlzsh,
			R.drawable.face_christmas1, R.drawable.face_christmas2, 
			R.drawable.face_christmas3, R.drawable.face_christmas4,
			R.drawable.face_christmas5, R.drawable.face_christmas6,
			R.drawable.face_christmas7, R.drawable.face_christmas8, 
			R.drawable.face_christmas9, R.drawable.face_christmasl0, 
			R.drawable.face_christmasl1, R.drawable.face_christmasl2, 
			R.drawable.face_christmasl3, R.drawable.face_christmasl4, 
			R.drawable.face_christmasl5, R.drawable.face_christmasl6};

    /**
     * Sequence digit appended by getGroupId. After the first call it always lies in 1..9. It is a
     * single value for the whole class and is shared by every caller and every member id.
     */
    private static int NUMBER;

    /*******************************************************************************************
     * 描述：给表情一个名字便于查询
     ******************************************************************************************/
    static {
        // Static initializers run in textual order, so this block must stay below the field
        // declarations that create the maps. It runs once, at class initialisation, before any
        // static method of the class can return. HashMap.put replaces an existing value, so a
        // repeated keyword would keep only the drawable put last.
        name_face_mapping.put("bq", R.drawable.face_bq);
        name_face_mapping.put("cj", R.drawable.face_cj);
        name_face_mapping.put("lh2", R.drawable.face_lh2);
        name_face_mapping.put("sl", R.drawable.face_sl);
        name_face_mapping.put("yb", R.drawable.face_yb);
        name_face_mapping.put("am", R.drawable.face_am);
        name_face_mapping.put("ax", R.drawable.face_ax);
        name_face_mapping.put("ppq", R.drawable.face_ppq);
        name_face_mapping.put("bs", R.drawable.face_bs);
        name_face_mapping.put("bx", R.drawable.face_bx);
        name_face_mapping.put("by", R.drawable.face_by);
        name_face_mapping.put("bz", R.drawable.face_bz);
        name_face_mapping.put("dao", R.drawable.face_dao);
        name_face_mapping.put("dk", R.drawable.face_dk);
        name_face_mapping.put("dx", R.drawable.face_dx);
        name_face_mapping.put("ex", R.drawable.face_ex);
        name_face_mapping.put("gg", R.drawable.face_gg);
        name_face_mapping.put("girl", R.drawable.face_girl);
        name_face_mapping.put("han", R.drawable.face_han);
        name_face_mapping.put("hx", R.drawable.face_hx);
        name_face_mapping.put("hxiu", R.drawable.face_hxiu);
        name_face_mapping.put("jk", R.drawable.face_jk);
        name_face_mapping.put("ka", R.drawable.face_ka);
        name_face_mapping.put("kl", R.drawable.face_kl);
        name_face_mapping.put("kun", R.drawable.face_kun);
        name_face_mapping.put("lh", R.drawable.face_lh);
        name_face_mapping.put("money", R.drawable.face_money);
        name_face_mapping.put("ng", R.drawable.face_ng);
        name_face_mapping.put("nu", R.drawable.face_nu);
        name_face_mapping.put("ok", R.drawable.face_ok);
        name_face_mapping.put("qq", R.drawable.face_qq);
        name_face_mapping.put("se", R.drawable.face_se);
        name_face_mapping.put("shuai", R.drawable.face_shuai);
        name_face_mapping.put("tp", R.drawable.face_tp);
        name_face_mapping.put("tu", R.drawable.face_tu);
        name_face_mapping.put("tx", R.drawable.face_tx);
        name_face_mapping.put("wq", R.drawable.face_wq);
        name_face_mapping.put("wx", R.drawable.face_wx);
        name_face_mapping.put("xh", R.drawable.face_xh);
        name_face_mapping.put("xs", R.drawable.face_xs);
        name_face_mapping.put("yun", R.drawable.face_yun);
        name_face_mapping.put("yw", R.drawable.face_yw);
        name_face_mapping.put("zhu", R.drawable.face_zhu);
        name_face_mapping.put("zq", R.drawable.face_zq);
        name_face_mapping.put("music", R.drawable.face_music);
        name_face_mapping.put("baib", R.drawable.face_baib);
        name_face_mapping.put("gz2", R.drawable.face_gz2);
        name_face_mapping.put("gz1", R.drawable.face_gz1);
        name_face_mapping.put("heng", R.drawable.face_heng);
        name_face_mapping.put("hxiao", R.drawable.face_hxiao);
        name_face_mapping.put("hy", R.drawable.face_hy);
        name_face_mapping.put("je", R.drawable.face_je);
        name_face_mapping.put("jy", R.drawable.face_jy);
        name_face_mapping.put("jl", R.drawable.face_jl);
        name_face_mapping.put("coffee", R.drawable.face_coffee);
        name_face_mapping.put("ku", R.drawable.face_ku);
        name_face_mapping.put("lhan", R.drawable.face_lhan);
        name_face_mapping.put("llei", R.drawable.face_llei);
        name_face_mapping.put("shh", R.drawable.face_shh);
        name_face_mapping.put("tc", R.drawable.face_tc);
        name_face_mapping.put("ws", R.drawable.face_ws);
        name_face_mapping.put("xia", R.drawable.face_xia);
        name_face_mapping.put("xu", R.drawable.face_xu);
        name_face_mapping.put("yx", R.drawable.face_yx);
        name_face_mapping.put("zhk", R.drawable.face_zhk);
        name_face_mapping.put("fd", R.drawable.face_fd);
        name_face_mapping.put("fdou", R.drawable.face_fdou);
        name_face_mapping.put("qd", R.drawable.face_qd);
        name_face_mapping.put("yhh", R.drawable.face_yhh);
        // These three keywords are added here but have no matching face_name_mapping.put, so a
        // drawable chosen by id cannot be turned back into "dh", "dsj" or "email".
        name_face_mapping.put("dh", R.drawable.face_dh);
        name_face_mapping.put("dsj", R.drawable.face_dsj);
        name_face_mapping.put("email", R.drawable.face_email);
        name_face_mapping.put("huiy", R.drawable.face_huiy);
        name_face_mapping.put("lw", R.drawable.face_lw);
        name_face_mapping.put("jiub", R.drawable.face_jiub);
        name_face_mapping.put("pj", R.drawable.face_pj);
        name_face_mapping.put("sj", R.drawable.face_sj);
        name_face_mapping.put("xg", R.drawable.face_xg);
        name_face_mapping.put("yaow", R.drawable.face_yaow);
        // The fj-prefixed drawables are mapped in both directions but appear in none of the four
        // arrays, so they are reachable only by keyword or id, not by array index.
        name_face_mapping.put("fjding", R.drawable.face_fjding);
        name_face_mapping.put("fjdy", R.drawable.face_fjdy);
        name_face_mapping.put("fjfw", R.drawable.face_fjfw);
        name_face_mapping.put("fjhang", R.drawable.face_fjhang);
        name_face_mapping.put("fjku", R.drawable.face_fjku);
        name_face_mapping.put("fjrz", R.drawable.face_fjrz);
        name_face_mapping.put("fjwq", R.drawable.face_fjwq);
        name_face_mapping.put("fjwx", R.drawable.face_fjwx);
        name_face_mapping.put("fjyun", R.drawable.face_fjyun);



        // Reverse direction of the block above, written entry by entry. Each put here must use the
        // same keyword as its partner in name_face_mapping; otherwise a round trip from keyword to
        // id to keyword gives null or a different string. For example, "ok" goes to
        // R.drawable.face_ok and back to "ok".
        face_name_mapping.put(R.drawable.face_bq, "bq");
        face_name_mapping.put(R.drawable.face_cj, "cj");
        face_name_mapping.put(R.drawable.face_lh2, "lh2");
        face_name_mapping.put(R.drawable.face_sl, "sl");
        face_name_mapping.put(R.drawable.face_yb, "yb");
        face_name_mapping.put(R.drawable.face_am, "am");
        face_name_mapping.put(R.drawable.face_ax, "ax");
        face_name_mapping.put(R.drawable.face_ppq, "ppq");
        face_name_mapping.put(R.drawable.face_bs, "bs");
        face_name_mapping.put(R.drawable.face_bx, "bx");
        face_name_mapping.put(R.drawable.face_by, "by");
        face_name_mapping.put(R.drawable.face_bz, "bz");
        face_name_mapping.put(R.drawable.face_dao, "dao");
        face_name_mapping.put(R.drawable.face_dk, "dk");
        face_name_mapping.put(R.drawable.face_dx, "dx");
        face_name_mapping.put(R.drawable.face_ex, "ex");
        face_name_mapping.put(R.drawable.face_gg, "gg");
        face_name_mapping.put(R.drawable.face_girl, "girl");
        face_name_mapping.put(R.drawable.face_han, "han");
        face_name_mapping.put(R.drawable.face_hx, "hx");
        face_name_mapping.put(R.drawable.face_hxiu, "hxiu");
        face_name_mapping.put(R.drawable.face_jk, "jk");
        face_name_mapping.put(R.drawable.face_ka, "ka");
        face_name_mapping.put(R.drawable.face_kl, "kl");
        face_name_mapping.put(R.drawable.face_kun, "kun");
        face_name_mapping.put(R.drawable.face_lh, "lh");
        face_name_mapping.put(R.drawable.face_money, "money");
        face_name_mapping.put(R.drawable.face_ng, "ng");
        face_name_mapping.put(R.drawable.face_nu, "nu");
        face_name_mapping.put(R.drawable.face_ok, "ok");
        face_name_mapping.put(R.drawable.face_qq, "qq");
        face_name_mapping.put(R.drawable.face_se, "se");
        face_name_mapping.put(R.drawable.face_shuai, "shuai");
        face_name_mapping.put(R.drawable.face_tp, "tp");
        face_name_mapping.put(R.drawable.face_tu, "tu");
        face_name_mapping.put(R.drawable.face_tx, "tx");
        face_name_mapping.put(R.drawable.face_wq, "wq");
        face_name_mapping.put(R.drawable.face_wx, "wx");
        face_name_mapping.put(R.drawable.face_xh, "xh");
        face_name_mapping.put(R.drawable.face_xs, "xs");
        face_name_mapping.put(R.drawable.face_yun, "yun");
        face_name_mapping.put(R.drawable.face_yw, "yw");
        face_name_mapping.put(R.drawable.face_zhu, "zhu");
        face_name_mapping.put(R.drawable.face_zq, "zq");
        face_name_mapping.put(R.drawable.face_music, "music");
        face_name_mapping.put(R.drawable.face_baib, "baib");
        face_name_mapping.put(R.drawable.face_gz2, "gz2");
        face_name_mapping.put(R.drawable.face_gz1, "gz1");
        face_name_mapping.put(R.drawable.face_heng, "heng");
        face_name_mapping.put(R.drawable.face_hxiao, "hxiao");
        face_name_mapping.put(R.drawable.face_hy, "hy");
        face_name_mapping.put(R.drawable.face_je, "je");
        face_name_mapping.put(R.drawable.face_jy, "jy");
        face_name_mapping.put(R.drawable.face_jl, "jl");
        face_name_mapping.put(R.drawable.face_coffee, "coffee");
        face_name_mapping.put(R.drawable.face_ku, "ku");
        face_name_mapping.put(R.drawable.face_lhan, "lhan");
        face_name_mapping.put(R.drawable.face_llei, "llei");
        face_name_mapping.put(R.drawable.face_shh, "shh");
        face_name_mapping.put(R.drawable.face_tc, "tc");
        face_name_mapping.put(R.drawable.face_ws, "ws");
        face_name_mapping.put(R.drawable.face_xia, "xia");
        face_name_mapping.put(R.drawable.face_xu, "xu");
        face_name_mapping.put(R.drawable.face_yx, "yx");
        face_name_mapping.put(R.drawable.face_zhk, "zhk");
        face_name_mapping.put(R.drawable.face_fd, "fd");
        face_name_mapping.put(R.drawable.face_fdou, "fdou");
        face_name_mapping.put(R.drawable.face_qd, "qd");
        face_name_mapping.put(R.drawable.face_yhh, "yhh");
        // "huiy" gets a reverse entry, unlike the "dh", "dsj" and "email" keywords that sit next
        // to it in the forward block.
        face_name_mapping.put(R.drawable.face_huiy, "huiy");
        face_name_mapping.put(R.drawable.face_lw, "lw");
        face_name_mapping.put(R.drawable.face_jiub, "jiub");
        face_name_mapping.put(R.drawable.face_pj, "pj");
        face_name_mapping.put(R.drawable.face_sj, "sj");
        face_name_mapping.put(R.drawable.face_xg, "xg");
        face_name_mapping.put(R.drawable.face_yaow, "yaow");
        face_name_mapping.put(R.drawable.face_fjding, "fjding");
        face_name_mapping.put(R.drawable.face_fjdy, "fjdy");
        face_name_mapping.put(R.drawable.face_fjfw, "fjfw");
        face_name_mapping.put(R.drawable.face_fjhang, "fjhang");
        face_name_mapping.put(R.drawable.face_fjku, "fjku");
        face_name_mapping.put(R.drawable.face_fjrz, "fjrz");
        face_name_mapping.put(R.drawable.face_fjwq, "fjwq");
        face_name_mapping.put(R.drawable.face_fjwx, "fjwx");
        face_name_mapping.put(R.drawable.face_fjyun, "fjyun");



        // Forward entries for longxin_array, in the same order as that array, which makes it
        // easier to check that none are missing.
        name_face_mapping.put("bbn", R.drawable.face_bbn);
        name_face_mapping.put("dsxs", R.drawable.face_dsxs);
        name_face_mapping.put("ftd", R.drawable.face_ftd);
        name_face_mapping.put("hwg", R.drawable.face_hwg);
        name_face_mapping.put("kgnk", R.drawable.face_kgnk);
        name_face_mapping.put("kzw", R.drawable.face_kzw);
        name_face_mapping.put("l", R.drawable.face_l);
        name_face_mapping.put("ldwa", R.drawable.face_ldwa);
        name_face_mapping.put("mhbjw", R.drawable.face_mhbjw);
        name_face_mapping.put("mmd", R.drawable.face_mmd);
        name_face_mapping.put("mtc", R.drawable.face_mtc);
        name_face_mapping.put("wbcy", R.drawable.face_wbcy);
        name_face_mapping.put("wbtwbt", R.drawable.face_wbtwbt);
        name_face_mapping.put("wc", R.drawable.face_wc);
        name_face_mapping.put("wsts", R.drawable.face_wsts);
        name_face_mapping.put("ym", R.drawable.face_ym);


        // Reverse entries for the same sixteen drawables; this list and the one above must change
        // together.
        face_name_mapping.put(R.drawable.face_bbn, "bbn");
        face_name_mapping.put(R.drawable.face_dsxs, "dsxs");
        face_name_mapping.put(R.drawable.face_ftd, "ftd");
        face_name_mapping.put(R.drawable.face_hwg, "hwg");
        face_name_mapping.put(R.drawable.face_kgnk, "kgnk");
        face_name_mapping.put(R.drawable.face_kzw, "kzw");
        face_name_mapping.put(R.drawable.face_l, "l");
        face_name_mapping.put(R.drawable.face_ldwa, "ldwa");
        face_name_mapping.put(R.drawable.face_mhbjw, "mhbjw");
        face_name_mapping.put(R.drawable.face_mmd, "mmd");
        face_name_mapping.put(R.drawable.face_mtc, "mtc");
        face_name_mapping.put(R.drawable.face_wbcy, "wbcy");
        face_name_mapping.put(R.drawable.face_wbtwbt, "wbtwbt");
        face_name_mapping.put(R.drawable.face_wc, "wc");
        face_name_mapping.put(R.drawable.face_wsts, "wsts");
        face_name_mapping.put(R.drawable.face_ym, "ym");

        //龙图部分
        name_face_mapping.put("cf",R.drawable.face_nlcf);
        // nl drawables use their suffix as keyword, with a 2 appended when the suffix already
        // names another drawable: face_nlhy becomes "hy2" because "hy" maps to face_hy, and the
        // same holds for jy2, mmd2 and yb2. Without the suffix, put would overwrite the earlier
        // entry, and the earlier drawable could no longer be found by keyword.
        name_face_mapping.put("dz",R.drawable.face_nldz);
        name_face_mapping.put("gz",R.drawable.face_nlgz);
        name_face_mapping.put("hb",R.drawable.face_nlhb);
        name_face_mapping.put("hd",R.drawable.face_nlhd);
        name_face_mapping.put("hj",R.drawable.face_nlhj);
        name_face_mapping.put("hkx",R.drawable.face_nlhkx);
        name_face_mapping.put("hy2",R.drawable.face_nlhy);
        name_face_mapping.put("jy2",R.drawable.face_nljy);
        name_face_mapping.put("mcw",R.drawable.face_nlmcw);
        name_face_mapping.put("mmd2",R.drawable.face_nlmmd);
        name_face_mapping.put("nl",R.drawable.face_nlnl);
        name_face_mapping.put("ppt",R.drawable.face_nlppt);
        name_face_mapping.put("qk",R.drawable.face_nlqk);
        name_face_mapping.put("xx",R.drawable.face_nlxx);
        name_face_mapping.put("yb2",R.drawable.face_nlyb);
        name_face_mapping.put("yd",R.drawable.face_nlyd);
        name_face_mapping.put("ys",R.drawable.face_nlys);
        name_face_mapping.put("zj",R.drawable.face_nlzj);
        name_face_mapping.put("zsh",R.drawable.face_nlzsh);

        // Reverse entries must carry the same suffixed keywords, so face_nlhy maps back to "hy2",
        // not "hy".
        face_name_mapping.put(R.drawable.face_nlcf,"cf");
        face_name_mapping.put(R.drawable.face_nldz,"dz");
        face_name_mapping.put(R.drawable.face_nlgz,"gz");
        face_name_mapping.put(R.drawable.face_nlhb,"hb");
        face_name_mapping.put(R.drawable.face_nlhd,"hd");
        face_name_mapping.put(R.drawable.face_nlhj,"hj");
        face_name_mapping.put(R.drawable.face_nlhkx,"hkx");
        face_name_mapping.put(R.drawable.face_nlhy,"hy2");
        face_name_mapping.put(R.drawable.face_nljy,"jy2");
        face_name_mapping.put(R.drawable.face_nlmcw,"mcw");
        face_name_mapping.put(R.drawable.face_nlmmd,"mmd2");
        face_name_mapping.put(R.drawable.face_nlnl,"nl");
        face_name_mapping.put(R.drawable.face_nlppt,"ppt");
        face_name_mapping.put(R.drawable.face_nlqk,"qk");
        face_name_mapping.put(R.drawable.face_nlxx,"xx");
        face_name_mapping.put(R.drawable.face_nlyb,"yb2");
        face_name_mapping.put(R.drawable.face_nlyd,"yd");
        face_name_mapping.put(R.drawable.face_nlys,"ys");
        face_name_mapping.put(R.drawable.face_nlzj,"zj");
        face_name_mapping.put(R.drawable.face_nlzsh,"zsh");

        // Every keyword in this set starts with "sd_", which keeps it apart from other sets, e.g.
        // "sd_sj" and "sd_xx" next to the existing "sj" and "xx".
        name_face_mapping.put("sd_zn",R.drawable.face_christmas1);
        name_face_mapping.put("sd_hbg",R.drawable.face_christmas2);
        name_face_mapping.put("sd_gzm",R.drawable.face_christmas3);
        name_face_mapping.put("sd_brtw",R.drawable.face_christmas4);
        name_face_mapping.put("sd_cz",R.drawable.face_christmas5);
        name_face_mapping.put("sd_yyr",R.drawable.face_christmas6);
        name_face_mapping.put("sd_zdg",R.drawable.face_christmas7);
        name_face_mapping.put("sd_sj",R.drawable.face_christmas8);
        name_face_mapping.put("sd_sdkl",R.drawable.face_christmas9);
        name_face_mapping.put("sd_zdsdlw",R.drawable.face_christmasl0);
        name_face_mapping.put("sd_lwcnl",R.drawable.face_christmasl1);
        name_face_mapping.put("sd_qlh",R.drawable.face_christmasl2);
        name_face_mapping.put("sd_xx",R.drawable.face_christmasl3);
        name_face_mapping.put("sd_snd",R.drawable.face_christmasl4);
        name_face_mapping.put("sd_yy",R.drawable.face_christmasl5);
        name_face_mapping.put("sd_sddc",R.drawable.face_christmasl6);

        // Reverse entries for the sd_ keywords, in the same order as the forward block and as the
        // tail of longtuarray.
        face_name_mapping.put(R.drawable.face_christmas1, "sd_zn");
        face_name_mapping.put(R.drawable.face_christmas2, "sd_hbg");
        face_name_mapping.put(R.drawable.face_christmas3, "sd_gzm");
        face_name_mapping.put(R.drawable.face_christmas4, "sd_brtw");
        face_name_mapping.put(R.drawable.face_christmas5, "sd_cz");
        face_name_mapping.put(R.drawable.face_christmas6, "sd_yyr");
        face_name_mapping.put(R.drawable.face_christmas7, "sd_zdg");
        face_name_mapping.put(R.drawable.face_christmas8, "sd_sj");
        face_name_mapping.put(R.drawable.face_christmas9, "sd_sdkl");
        face_name_mapping.put(R.drawable.face_christmasl0, "sd_zdsdlw");
        face_name_mapping.put(R.drawable.face_christmasl1, "sd_lwcnl");
        face_name_mapping.put(R.drawable.face_christmasl2, "sd_qlh");
        face_name_mapping.put(R.drawable.face_christmasl3, "sd_xx");
        face_name_mapping.put(R.drawable.face_christmasl4, "sd_snd");
        face_name_mapping.put(R.drawable.face_christmasl5, "sd_yy");
        face_name_mapping.put(R.drawable.face_christmasl6, "sd_sddc");


        // n_face_ drawables take a leading n before their suffix, e.g. n_face_hx becomes "nhx"
        // beside the common "hx". The face_n drawables from face_ndd on already start with n and
        // keep their suffix unchanged.
        name_face_mapping.put("nok", R.drawable.n_face_ok);
        name_face_mapping.put("nno", R.drawable.n_face_no);
        name_face_mapping.put("ncc", R.drawable.n_face_cc);
        name_face_mapping.put("ndy", R.drawable.n_face_dy);
        name_face_mapping.put("ndnfz", R.drawable.n_face_dnfz);
        name_face_mapping.put("nds", R.drawable.n_face_ds);
        name_face_mapping.put("ndbq", R.drawable.n_face_dbq);
        name_face_mapping.put("nfd", R.drawable.n_face_fd);
        name_face_mapping.put("nfdn", R.drawable.n_face_fdn);
        name_face_mapping.put("nfn", R.drawable.n_face_fn);
        name_face_mapping.put("nhx", R.drawable.n_face_hx);
        name_face_mapping.put("nhxiu", R.drawable.n_face_hxiu);
        name_face_mapping.put("njy", R.drawable.n_face_jy);
        name_face_mapping.put("nkj", R.drawable.n_face_kj);
        name_face_mapping.put("nlei", R.drawable.n_face_lei);
        name_face_mapping.put("nnlmm", R.drawable.n_face_nlmm);
        name_face_mapping.put("nnb", R.drawable.n_face_nb);
        name_face_mapping.put("ntq", R.drawable.n_face_tq);
        name_face_mapping.put("ntqiu", R.drawable.n_face_tqiu);
        name_face_mapping.put("nxx", R.drawable.n_face_xx);
        name_face_mapping.put("nxhnf", R.drawable.n_face_xhnf);
        name_face_mapping.put("nxw", R.drawable.n_face_xw);
        name_face_mapping.put("nyw", R.drawable.n_face_yw);
        name_face_mapping.put("nzan", R.drawable.n_face_zan);
        name_face_mapping.put("nzxr", R.drawable.n_face_zxr);
        name_face_mapping.put("nzk", R.drawable.n_face_zk);
        name_face_mapping.put("ndshu", R.drawable.n_face_dshu);
        name_face_mapping.put("nlhai", R.drawable.n_face_lhai);
        name_face_mapping.put("nnguo", R.drawable.n_face_nguo);
        name_face_mapping.put("ngirl", R.drawable.n_face_girl);
        name_face_mapping.put("nyb", R.drawable.n_face_yb);
        name_face_mapping.put("ndd", R.drawable.face_ndd);
        name_face_mapping.put("ndl", R.drawable.face_ndl);
        name_face_mapping.put("ngl", R.drawable.face_ngl);
        name_face_mapping.put("nheng", R.drawable.face_nheng);
        name_face_mapping.put("njr", R.drawable.face_njr);
        name_face_mapping.put("njiong", R.drawable.face_njiong);
        name_face_mapping.put("ndk", R.drawable.face_ndk);
        name_face_mapping.put("nku", R.drawable.face_nku);
        name_face_mapping.put("nmg", R.drawable.face_nmg);
        name_face_mapping.put("ncs", R.drawable.face_ncs);
        name_face_mapping.put("nsx", R.drawable.face_nsx);
        name_face_mapping.put("ntx", R.drawable.face_ntx);
        name_face_mapping.put("nwq", R.drawable.face_nwq);
        name_face_mapping.put("ntc", R.drawable.face_ntc);
        name_face_mapping.put("nsh", R.drawable.face_nsh);
        name_face_mapping.put("nzd", R.drawable.face_nzd);
        // The last forward entry for niu_face_array. A new entry in that array needs one put here
        // and one in the reverse block below.
        name_face_mapping.put("nkun", R.drawable.face_nkun);
        // Reverse entries for niu_face_array, using the same n-prefixed keywords as the forward
        // block.
        face_name_mapping.put(R.drawable.n_face_ok, "nok");
        face_name_mapping.put(R.drawable.n_face_no, "nno");
        face_name_mapping.put(R.drawable.n_face_cc, "ncc");
        face_name_mapping.put(R.drawable.n_face_dy, "ndy");
        face_name_mapping.put(R.drawable.n_face_dnfz, "ndnfz");
        face_name_mapping.put(R.drawable.n_face_ds, "nds");
        face_name_mapping.put(R.drawable.n_face_dbq, "ndbq");
        face_name_mapping.put(R.drawable.n_face_fd, "nfd");
        face_name_mapping.put(R.drawable.n_face_fdn, "nfdn");
        face_name_mapping.put(R.drawable.n_face_fn, "nfn");
        face_name_mapping.put(R.drawable.n_face_hx, "nhx");
        face_name_mapping.put(R.drawable.n_face_hxiu, "nhxiu");
        face_name_mapping.put(R.drawable.n_face_jy, "njy");
        face_name_mapping.put(R.drawable.n_face_kj, "nkj");
        face_name_mapping.put(R.drawable.n_face_lei, "nlei");
        face_name_mapping.put(R.drawable.n_face_nlmm, "nnlmm");
        face_name_mapping.put(R.drawable.n_face_nb, "nnb");
        face_name_mapping.put(R.drawable.n_face_tq, "ntq");
        face_name_mapping.put(R.drawable.n_face_tqiu, "ntqiu");
        face_name_mapping.put(R.drawable.n_face_xx, "nxx");
        face_name_mapping.put(R.drawable.n_face_xhnf, "nxhnf");
        face_name_mapping.put(R.drawable.n_face_xw, "nxw");
        face_name_mapping.put(R.drawable.n_face_yw, "nyw");
        face_name_mapping.put(R.drawable.n_face_zan, "nzan");
        face_name_mapping.put(R.drawable.n_face_zxr, "nzxr");
        face_name_mapping.put(R.drawable.n_face_zk, "nzk");
        face_name_mapping.put(R.drawable.n_face_dshu, "ndshu");
        face_name_mapping.put(R.drawable.n_face_lhai, "nlhai");
        face_name_mapping.put(R.drawable.n_face_nguo, "nnguo");
        face_name_mapping.put(R.drawable.n_face_girl, "ngirl");
        face_name_mapping.put(R.drawable.n_face_yb, "nyb");
        face_name_mapping.put(R.drawable.face_ndd, "ndd");
        face_name_mapping.put(R.drawable.face_ndl, "ndl");
        face_name_mapping.put(R.drawable.face_ngl, "ngl");
        face_name_mapping.put(R.drawable.face_nheng, "nheng");
        face_name_mapping.put(R.drawable.face_njr, "njr");
        face_name_mapping.put(R.drawable.face_njiong, "njiong");
        face_name_mapping.put(R.drawable.face_ndk, "ndk");
        face_name_mapping.put(R.drawable.face_nku, "nku");
        face_name_mapping.put(R.drawable.face_nmg, "nmg");
        face_name_mapping.put(R.drawable.face_ncs, "ncs");
        face_name_mapping.put(R.drawable.face_nsx, "nsx");
        face_name_mapping.put(R.drawable.face_ntx, "ntx");
        face_name_mapping.put(R.drawable.face_nwq, "nwq");
        face_name_mapping.put(R.drawable.face_ntc, "ntc");
        face_name_mapping.put(R.drawable.face_nsh, "nsh");
        face_name_mapping.put(R.drawable.face_nzd, "nzd");
        face_name_mapping.put(R.drawable.face_nkun, "nkun");


        // Only codes 0 to 3 and 9 get labels, so lookups with 4 to 8 return null rather than text.
        MessageStauts.put(0, "已发");
        MessageStauts.put(1, "待发");
        MessageStauts.put(2, "失败");
        MessageStauts.put(3, "已读");
        MessageStauts.put(9, "无效群组,发送失败");
        // A static int already starts at 0, so this only makes the starting value explicit; either
        // way, the first getGroupId call yields suffix 1.
        NUMBER = 0;

    }

    /*******************************************************************************************
     * 描述：日程提醒模式
     ******************************************************************************************/
    public static String getScheduleType(int type) {
        // Starts empty, so any type outside 0..5, including negatives, falls through default and
        // gets "" rather than null. For example, getScheduleType(4) returns "1小时前" and
        // getScheduleType(6) returns "".
        String scheduleType = "";
        // The codes form a fixed scale from no reminder (0) to one day ahead (5). Changing a case
        // number changes the label every caller gets for that stored code.
        switch (type) {
            case 0:
                scheduleType = "不提醒";
                break;
            case 1:
                scheduleType = "正点";
                break;
            case 2:
                scheduleType = "10分前";
                break;
            case 3:
                scheduleType = "30分前";
                break;
            case 4:
                scheduleType = "1小时前";
                break;
            case 5:
                scheduleType = "1天前";
                break;
            default:
                break;
        }
        return scheduleType;

    }

    /**
     * Plain int codes 0 to 4 with no behaviour. They are compared by value, so every constant here
     * must stay distinct.
     */
    public final class ScheduleFromTag {
        public static final int GRROUP_SCHEDULE = 0;//群

        public static final int NEW_SCHEDULE = 1;//新增个人日程

        public static final int EDIT_SCHEDULE = 2;//日程详情

        public static final int SINGE_SCHEDULE = 3;//个人

        public static final int ADD_SCHEDULE_MEMBER = 4;
    }


    /**
     * Upload states run from 0 to 3. This is a separate scale from SendFlag, where UPLOADING is 4,
     * so a value from one set cannot be tested against the other.
     */
    public final class UploadStatus {
        public static final int NO_UPLOAD = 0;// 未上传
        public static final int UPLOADING = 1;// 正在上传
        public static final int UPLOAD_SUC = 2;// 上传成功
        public static final int UPLOAD_FAIL = 3;// 上传失败
    }

    /**
     * The codes follow the usual false/true order, so a stored 1 means hidden and 0 means shown.
     */
    public final class HideStatus {
        public static final int NO = 0;// 显示
        public static final int YES = 1;// 隐藏
    }

    /**
     * THUMBNAIL has its own code between IMAGE and FILE, so a check for value == IMAGE does not
     * match thumbnails.
     */
    public final class FileType {
        public static final int IMAGE = 0;
        public static final int THUMBNAIL = 1;// 图片缩略图
        public static final int FILE = 2;
    }

    /**
     * Unkonw is 0, which is also the value an int field holds before it is assigned.
     */
    public final class UserTerminal {
        public static final int Unkonw = 0;
        public static final int Android = 1;
        public static final int Ios = 2;
        public static final int PC = 3;
    }

    /**
     * OFFLINE is 0, so an int that was never assigned reads as offline.
     */
    public final class UserStatus {
        public static final int OFFLINE = 0;
        public static final int ONLINE = 1;
        public static final int LEAVE = 2;// 离开
        public static final int LOGOUT = 3;// 退出
    }

    /**
     * A separate scale from MessageType: a recalled message is 3 here but 50 as
     * MessageType.REVOKE, so a value must be checked against the class it came from.
     */
    public final class MsgType {
        public static final int NORMAL_MSG = 0;
        public static final int YHBY_MSG = 1;
        public static final int YHWY_MSG = 2;
        public static final int REVOKE_MSG = 3;// 撤回消息
    }

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter instance is shared between
     * callers or threads. It uses the default locale and time zone. HH is the 24-hour clock, so
     * 9:05:07 in the evening comes out as 21:05:07, and every field except the year is two digits.
     */
    public static final String getcurDate() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(new Date());

        return date;
    }

    /**
     * Returns the current epoch seconds, then the member id left-padded with zeros to eight
     * characters, then one digit 1..9 taken from the shared counter. For example, memberId 4521
     * with NUMBER at 9 gives the current seconds followed by "00004521" and "1". An id longer than
     * eight digits is appended unchanged, so the result grows longer; a negative id such as -5 is
     * padded to "000000-5".
     */
    public static final String getGroupId(int memberId) {
        //id由当前秒数、补齐为8位的用户id和1到9循环的序号拼成
        String zeroStr = "00000000";
        // Integer division drops the milliseconds, so all calls within the same second share this
        // prefix, and only the member id and the counter tell them apart.
        long nowTime = System.currentTimeMillis() / 1000;//1970年以来的秒数
        /** 用0填充成8位 **/
        String userId = String.valueOf(memberId);
        if (userId.length() < 8) {
            // Takes only as many zeros as are missing: a 3-digit id takes substring(0, 5), five
            // zeros. Ids with 8 or more characters skip this branch, which keeps the substring end
            // from going negative.
            userId = zeroStr.substring(0, 8 - userId.length()) + userId;
        }
        /** 循环序数 **/
        if (NUMBER == 9) {
            // Wraps to 1, not 0, so the counter cycles 1, 2, ..., 9, 1 and the same digit comes
            // back every ninth call.
            NUMBER = 0;
            NUMBER++;
        } else
            NUMBER++;

        // Because nowTime is a long and userId is a String, + concatenates the decimal text
        // instead of adding. The result is a digit string whose length varies, not a number.
        String message_id = nowTime + userId + String.valueOf(NUMBER);
        return message_id;
    }

    /**
     * Codes 0, 1, 2, 3 and 9 double as MessageStauts keys, so MessageStauts.get(flag) gives the
     * label for a send state. UPLOADING and DOWNLOAD_ERR have no label there.
     */
    public final class SendFlag {
        public static final int SEND = 0;
        public static final int UNSEND = 1;
        public static final int SEND_ERR = 2;
        public static final int READED = 3;//已读
        public static final int UPLOADING = 4;//上传中
        public static final int DOWNLOAD_ERR = 100;//文件下载失败
        public static final int SEND_INVALID = 9;//发送到了无效群组
    }

    /**
     * UNRECEIP is 0, so an unassigned int counts as no receipt.
     */
    public final class ReceiptFlag {
        public static final int UNRECEIP = 0;
        public static final int RECEIP = 1;
        public static final int SENTRECEIP = 2;
    }

    /**
     * UNREAD is 0, matching the default value of an int.
     */
    public final class ReadFlag {
        public static final int UNREAD = 0;
        public static final int READ = 1;
    }

    /**
     * Numbering starts at 1, so 0, the default of an unset int, matches neither direction.
     */
    public final class FromOrTo {
        public static final int From = 1;
        public static final int To = 2;
    }


    /**
     * Numbered independently of Chattype: WX is 0 here but Chattype.WX is 6, so a value cannot be
     * carried from one class to the other.
     */
    public final class ChatGroupType {
        public static final int WX = 0;
        public static final int WXGROUP = 1;
        public static final int SCHEDULE = 2;
        public static final int IM = 3;//普通群聊
        public static final int WXSUBGROUP = 4;
        public static final int CSAIRHOT = 5;//热线群
    }

    /**
     * 消息类型
     *
     */
    public final class MessageType {
        /**
         * The codes are not contiguous: 0 to 8 cover content kinds, then REVOKE is 50 and SYSTEM
         * is 100. They cannot index a nine-slot array, and a switch needs explicit cases for the
         * high values.
         */
        public static final int TEXT = 0;
        public static final int IMAGE = 1;
        public static final int AUDIO = 2;
        public static final int VIDEO = 3;
        public static final int FILE = 4;//文件消息
        public static final int P2P = 5;//端到端
        public static final int FILEACCEPT = 6;//文件收取
        public static final int LONGTEXT = 7;//长文本
        public static final int LEAVEREPLY = 8;//离开回复
        public static final int REVOKE = 50;
        public static final int SYSTEM = 100;//系统消息
    }

    /**
     * CREATECHAT (-1) and DELETED (100) lie outside the 0..8 range of the other codes, so a range
     * check on these values has to allow for both.
     */
    public final class Chattype {
        public static final int CREATECHAT = -1;
        public static final int CHAT_SINGLE = 0;// 单聊信息查询
        public static final int CHAT_GROUP = 1; // 普通群聊信息查询
        public static final int CHAT_FGROUP = 2; // 固定群聊信息查询
        public static final int CHAT_SELF = 3;// 自聊信息查询
        public static final int CHAT_GROUP_SELF = 4;//自定义群成员
        public static final int SCHEDULE_HELPER = 5;//日程小助手
        public static final int WX = 6; // 微信信息查询
        public static final int CHAT_YHWY = 7;
        public static final int CHAT_BROADCAST = 8;//发布信息查询

        public static final int DELETED = 100;

    }


    /**
     * The field codes are sparse and not in declaration order (TEL 4 comes after MOBILE 5), so
     * they act only as identifiers, not as positions.
     */
    public final class UserInfoEdit {
        public static final int SEX = 0;
        public static final int MOBILE = 5;
        public static final int TEL = 4;
        public static final int PASSWORD = 6;
        public static final int SIGN = 8;
        public static final int ALBUM = 15;

        public static final int MORE = 100;
    }

    /**
     * FEMALE is 0, which is also what an unset int holds.
     */
    public final class Sex {
        public static final int FEMALE = 0;
        public static final int MALE = 1;
    }

    /**
     * Returns true when s is none of the twelve listed single-character strings, and false when it
     * is exactly one of them. Only exact matches count, so "a/b", "ab" and "" all return true. A
     * null s throws NullPointerException from s.equals.
     */
    public static boolean isSymbol(String s) {
        return (!s.equals("\\"))
                && (!s.equals("/"))
                && (!s.equals(":"))
                && (!s.equals("*"))
                && (!s.equals("?"))
                && (!s.equals("<"))
                && (!s.equals(">"))
                && (!s.equals("|"))
                && (!s.equals("\""))
                && (!s.equals(","))
                && (!s.equals("'"))
                && (!s.equals(";"));
    }

    /**
     * Compares char codes directly: 97..122 are 'a'..'z' and 65..90 are 'A'..'Z' in ASCII, so only
     * unaccented Latin letters pass. Digits, 'é' and Chinese characters return false, unlike
     * Character.isLetter.
     */
    public static boolean isLetter(char c) {
        return ((c >= 97) && (c <= 122)) || ((c >= 65) && (c <= 90));
    }

    /**
     * Checks only the first char against U+4E00..U+9FBB, a range inside the CJK Unified Ideographs
     * block, so "中a" is true and "a中" is false. Full-width punctuation and ideographs outside this
     * range return false. An empty string throws StringIndexOutOfBoundsException, and null throws
     * NullPointerException.
     */
    public static boolean isChinese(String s) {
        return s.charAt(0) >= '\u4e00' && s.charAt(0) <= '\u9fbb';
    }
}
