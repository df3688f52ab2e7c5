/*
 * Maps chat smiley keys to drawable resources and keeps the keys in the order they were added,
 * which is the order the picker grid shows them. The map and the name list are filled on the first
 * call to either getSmileID or getSmiles. Each of these checks that the map is still null, then
 * runs initSmiles and then initMems; after that, both only read. Keys are matched exactly, with
 * case. A key's name does not always match its drawable's name, so lookups must go through the
 * key.
 */
package org.zalvario.games.backgammon.web.chat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.zalvario.games.backgammon.R;

public class Smile {

    /**
     * Null until first use. Its being non-null is the only sign that both init methods have run.
     */
    private static Map<String, Integer> mapSmiles;

    /**
     * Holds keys in the order of the put calls. getSmiles returns this list itself.
     */
    private static final ArrayList<String> smilesNames = new ArrayList<>();

    public static int getSmileID(String name) {
        if (mapSmiles == null) {
            mapSmiles = new HashMap<String, Integer>();
            initSmiles();
            initMems();
        }

        // Unknown or differently cased keys give 0. For example, "Angry" gives 0 while "angry"
        // gives smile_aangry. SmileGetter takes 0 as no smile and falls back to medal names.
        return mapSmiles.containsKey(name) ? mapSmiles.get(name) : 0;
    }

    /**
     * Writes to mapSmiles, so it may run only after the null checks in getSmileID or getSmiles
     * have created the map; called earlier it would throw.
     */
    private static void put(String name, int drawableId) {
        smilesNames.add(name);
        mapSmiles.put(name, drawableId);
    }

    private static void initSmiles() {
        // Word keys are added first, so they lead the list and the picker grid.
        put("angry", R.drawable.smile_aangry);
        put("awesome", R.drawable.smile_awesome);
        put("crazy", R.drawable.smile_crazy);
        put("cry", R.drawable.smile_cry);
        put("glory", R.drawable.smile_glory);
        put("happy", R.drawable.smile_happy);
        put("happycry", R.drawable.smile_happycry);
        put("hmhm", R.drawable.smile_hmhm);
        put("huh", R.drawable.smile_huh);
        put("ii", R.drawable.smile_ii);
        put("kawai", R.drawable.smile_kawai);
        put("manul", R.drawable.smile_manul);
        put("mee", R.drawable.smile_mee);
        put("mhu", R.drawable.smile_mhu);
        put("nocomments", R.drawable.smile_nocomments);
        put("omg", R.drawable.smile_omg);
        put("sad", R.drawable.smile_sad);
        // From here on, keys and drawable names part ways: "sm96" shows sm43, "sm29" shows vine,
        // and "sm43" shows tree.
        put("sm96", R.drawable.sm43);
        put("sm25", R.drawable.sm25);
        put("sm26", R.drawable.sm26);
        put("sm98", R.drawable.sm98);
        put("sm29", R.drawable.vine);
        put("sm30", R.drawable.sm30);
        put("sm33", R.drawable.sm33);
        put("sm34", R.drawable.sm34);
        put("sm35", R.drawable.sm35);
        put("sm36", R.drawable.sm36);
        put("sm99", R.drawable.sm99);
        put("sm37", R.drawable.sm37);
        put("sm39", R.drawable.sm39);
        put("sm40", R.drawable.vine2);
        put("sm41", R.drawable.sm41);
        put("sm42", R.drawable.sm42);
        put("sm43", R.drawable.tree);
        put("sm97", R.drawable.sm97);
        put("sm45", R.drawable.sm45);
        put("sm46", R.drawable.sm46);
        put("sm48", R.drawable.sm48);
        put("sm51", R.drawable.sm51);
        put("sm52", R.drawable.sm52);
        put("sm54", R.drawable.sm54);
        put("sm55", R.drawable.sm55);
        put("sm56", R.drawable.sm56);
        put("sm57", R.drawable.sleep);
        put("sm58", R.drawable.tulips);

        // In this run each key shows the drawable numbered two lower, e.g. "sm59" shows sm57 and
        // "sm63" shows sm61.
        put("sm59", R.drawable.sm57);
        put("sm60", R.drawable.sm58);
        put("sm61", R.drawable.sm59);
        put("sm62", R.drawable.sm60);
        put("sm63", R.drawable.sm61);

        // These keys, and the sp keys below, map to drawables of the same name.
        put("ns1", R.drawable.ns1);
        put("ns2", R.drawable.ns2);
        put("ns3", R.drawable.ns3);
        put("ns4", R.drawable.ns4);
        put("ns5", R.drawable.ns5);
        put("ns6", R.drawable.ns6);
        put("ns7", R.drawable.ns7);
        put("ns8", R.drawable.ns8);
        put("ns9", R.drawable.ns9);
        put("ns10", R.drawable.ns10);
        put("ns11", R.drawable.ns11);
        put("ns12", R.drawable.ns12);
        put("ns13", R.drawable.ns13);
        put("ns14", R.drawable.ns14);
        put("ns15", R.drawable.ns15);
        put("ns16", R.drawable.ns16);
        put("ns17", R.drawable.ns17);
        put("ns18", R.drawable.ns18);
        put("ns19", R.drawable.ns19);
        put("ns20", R.drawable.ns20);
        put("ns21", R.drawable.ns21);
        put("ns22", R.drawable.ns22);
        put("ns23", R.drawable.ns23);
        put("ns24", R.drawable.ns24);
        put("ns25", R.drawable.ns25);
        put("ns26", R.drawable.ns26);
        put("ns27", R.drawable.ns27);
        put("ns28", R.drawable.ns28);
        put("ns29", R.drawable.ns29);
        put("ns30", R.drawable.ns30);
        put("ns31", R.drawable.ns31);
        put("ns32", R.drawable.ns32);
        put("ns33", R.drawable.ns33);
        put("ns34", R.drawable.ns34);
        put("ns35", R.drawable.ns35);
        put("ns36", R.drawable.ns36);
        put("ns37", R.drawable.ns37);
        put("ns38", R.drawable.ns38);
        put("ns39", R.drawable.ns39);
        put("ns40", R.drawable.ns40);
        put("ns41", R.drawable.ns41);
        put("ns42", R.drawable.ns42);
        put("ns43", R.drawable.ns43);
        put("ns44", R.drawable.ns44);
        put("ns45", R.drawable.ns45);
        put("ns46", R.drawable.ns46);
        put("ns47", R.drawable.ns47);
        put("ns48", R.drawable.ns48);
        put("ns49", R.drawable.ns49);
        put("ns50", R.drawable.ns50);
        put("ns51", R.drawable.ns51);
        put("ns52", R.drawable.ns52);
        put("ns53", R.drawable.ns53);
        put("ns54", R.drawable.ns54);
        put("ns55", R.drawable.ns55);
        put("ns56", R.drawable.ns56);
        put("ns57", R.drawable.ns57);
        put("ns58", R.drawable.ns58);
        put("ns59", R.drawable.ns59);
        put("ns60", R.drawable.ns60);
        put("ns61", R.drawable.ns61);
        put("ns61", R.drawable.ns61);
        put("ns62", R.drawable.ns62);
        put("ns63", R.drawable.ns63);
        put("ns64", R.drawable.ns64);
        put("ns65", R.drawable.ns65);
        put("ns66", R.drawable.ns66);
        put("ns67", R.drawable.ns67);
        put("ns68", R.drawable.ns68);
        put("ns69", R.drawable.ns69);
        // This run starts at sp0, unlike the other numbered runs, which start at 1 or higher.
        put("sp0", R.drawable.sp0);
        put("sp1", R.drawable.sp1);
        put("sp2", R.drawable.sp2);
        put("sp3", R.drawable.sp3);
        put("sp4", R.drawable.sp4);
        put("sp5", R.drawable.sp5);
        put("sp6", R.drawable.sp6);
        put("sp7", R.drawable.sp7);
        put("sp8", R.drawable.sp8);
        put("sp9", R.drawable.sp9);
        put("sp10", R.drawable.sp10);
    }

    private static void initMems() {
        // initMems runs after initSmiles, so these keys follow every key above in the list.
        put("alone", R.drawable.mem_alone);
        put("cap", R.drawable.mem_cap);
        put("daladno", R.drawable.mem_daladno);
        put("ewbte", R.drawable.mem_ewbte);
        put("facepalm", R.drawable.mem_facepalm);
        put("fuuuu", R.drawable.mem_fuuuu);
        put("fyeah", R.drawable.mem_fyeah);
        put("heart", R.drawable.mem_heart);
        put("lol", R.drawable.mem_lol);
        put("loool", R.drawable.mem_loool);
        put("megusta", R.drawable.mem_megusta);
        put("notbad", R.drawable.mem_notbad);
        put("okay", R.drawable.mem_okay);
        put("slowpoke", R.drawable.mem_slowpoke);
        put("tort", R.drawable.mem_tort);
        put("trollface", R.drawable.mem_trollface);
        put("why", R.drawable.mem_why);
        put("wtf", R.drawable.mem_wtf);
        put("yao", R.drawable.mem_yao);


        put("mm20", R.drawable.mm20);
        put("mm21", R.drawable.mm21);
        put("mm22", R.drawable.mm22);
        put("mm23", R.drawable.mm23);
        put("mm25", R.drawable.mm25);
        put("mm26", R.drawable.mm26);
        put("mm29", R.drawable.mm29);
        put("mm31", R.drawable.mm31);

        // Placed between mm keys, so "aa10" sits among them in the grid rather than with the other
        // aa keys further down.
        put("aa10", R.drawable.aa10);

        put("mm32", R.drawable.mm32);
        put("mm33", R.drawable.mm33);
        put("mm35", R.drawable.mm35);
        put("mm36", R.drawable.mm36);

        // extra
        put("mad", R.drawable.smile_mad);
        // Like "mad" above, these go into the same map and list as every other key, so they can be
        // picked in the grid too, after the mm keys.
        put("sm31", R.drawable.sm31);
        put("sm32", R.drawable.sm32);
        put("sm53", R.drawable.sm53);
        put("sm38", R.drawable.sm38);
        put("sm47", R.drawable.sm47);
        put("sm27", R.drawable.sm27);
        // Runs aa1 to aa9 and then aa11; "aa10" was added earlier, among the mm keys.
        put("aa1", R.drawable.aa1);
        put("aa2", R.drawable.aa2);
        put("aa3", R.drawable.aa3);
        put("aa4", R.drawable.aa4);
        put("aa5", R.drawable.aa5);
        put("aa6", R.drawable.aa6);
        put("aa7", R.drawable.aa7);
        put("aa8", R.drawable.aa8);
        put("aa9", R.drawable.aa9);
        put("aa11", R.drawable.aa11);
    }

    /**
     * Shares getSmileID's lazy setup, so the list is full whichever of the two methods is called
     * first.
     */
    public static Collection<String> getSmiles() {
        if (mapSmiles == null) {
            mapSmiles = new HashMap<String, Integer>();
            initSmiles();
            initMems();
        }
        return smilesNames;
    }
}
