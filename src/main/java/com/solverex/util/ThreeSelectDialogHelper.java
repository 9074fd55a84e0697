/*
 * Shows a three-wheel picker and reports the chosen first, second and third levels, taking names
 * from the caller's lists and from AreaLookup. The wheel callbacks share static state. A
 * first-wheel change fills firstNames and firstIds with second-level names and codes, a
 * second-wheel change fills thirdNames and thirdIds, and onSelect reads all four to build the
 * result. The second-wheel callback must therefore run before the others read firstIds. With
 * showAll, index 0 of the second and third wheels stands for "all" and yields "-1" codes, so list
 * lookups subtract one from the wheel index.
 */
package com.solverex.util;

import android.content.Context;

import com.solverex.R;
import com.solverex.account.AreaLookup;
import com.solverex.widget.dialog.DialogTools_Expand;
import com.solverex.widget.dialog.ThreeSelectWheelDialog;

import java.util.ArrayList;
import java.util.List;

public class ThreeSelectDialogHelper {
    /**
     * firstNames and firstIds hold the second wheel's names and codes for the current first
     * choice, and thirdNames and thirdIds hold the third wheel's. Being static, they keep their
     * values across dialogs until a callback replaces them.
     */
    private static List<String> firstNames, thirdNames;
    private static List<Integer> firstIds, thirdIds;
    private static int firstIndex;
    private static int firstId, thirdId;

    public static void showDialog(Context context, int title, int firstIndex, int secondId, int thirdId,
            final ArrayList<String> mlistNames, final ArrayList<Integer> mlistIds,
            final DialogTools_Expand<String> dialogExpand, final boolean showAll, boolean isRefreshThird) {
        ThreeSelectWheelDialog dialog = new ThreeSelectWheelDialog(context, R.style.WheelDialog);
        dialog.setData(showAll, mlistNames, firstIndex, secondId,thirdId , new ThreeSelectWheelDialog.OnWheelSelectListener() {

            @Override
            public void onSelect(int firstViewIndex, int firstIndex, int secondViewIndex,
                    int secondIndex, int thirdViewIndex, int thirdIndex) {

                if (firstNames != null) {
                    ArrayList<Integer> regionCodes = new ArrayList<Integer>();
                    if (firstIds.size() > 0) {
                        // Fetches region codes for the chosen second entry. With showAll, wheel
                        // index 3 reads firstIds.get(2), while index 0 reads get(0).
                        regionCodes = AreaLookup.getRegionCodes(firstIds.get(showAll?(secondIndex>0?secondIndex-1:secondIndex):secondIndex));
                    }
                    if (dialogExpand != null) {
                        // The result has nine strings: first name, first id, first index, second
                        // name, second code, second index, third name, third code, third index. A
                        // code, and the third index, is "-1" when the entry is "all" or no data
                        // exists.
                        dialogExpand.result(new String[]{
                                mlistNames.get(firstIndex), mlistIds.get(firstIndex) + "", firstIndex + "",
                                firstNames.size() < 1 ? "" : firstNames.get(secondIndex), (showAll&&secondIndex==0)? "-1" : 
                                    (AreaLookup.getCityCodes(mlistIds.get(firstIndex))==null)?"-1":
                                AreaLookup.getCityCodes(mlistIds.get(firstIndex)).size()>0?
                                AreaLookup.getCityCodes(mlistIds.get(firstIndex)).get(showAll?secondIndex-1:secondIndex) + "":"-1",
                                        secondIndex + "",
                                thirdNames.size() < 1 ? "" : thirdNames.get(thirdIndex),
                                thirdNames.size() < 1 ? "-1" :(showAll&&thirdIndex==0)?"-1":
                                    regionCodes!=null&&regionCodes.size()>0?regionCodes.get(showAll?thirdIndex-1:thirdIndex)+"":"-1", 
                                thirdIds.size() < 1 ? "-1" : thirdIndex + ""});
                    }
                }
            }
        }, new ThreeSelectWheelDialog.OnFirstWheelChangedListener() {

            @Override
            public ArrayList<String> onGetSecondWheelData(int index) {
                // The class-qualified names write the static fields, because parameters of the
                // same name shadow them here.
                ThreeSelectDialogHelper.firstIndex = index;
                firstId = mlistIds.get(ThreeSelectDialogHelper.firstIndex);

                ArrayList<String> listCitys = AreaLookup.getCityNames(firstId);
                ArrayList<Integer> listCityCodes = AreaLookup.getCityCodes(firstId);
                if (listCitys != null) {
                    firstNames = new ArrayList<String>(listCitys);
                } else {
                    // When there is no city list, firstNames is emptied.
                    firstNames =new ArrayList<String>();
                }
                if (listCityCodes != null) {
                    firstIds = new ArrayList<Integer>(listCityCodes);
                } else {
                    // With showAll and no city codes, firstIds gets a single -1, so the "all"
                    // entry of the second wheel still has an id.
                    if(showAll){
                        firstIds =new ArrayList<Integer>();
                        firstIds.add(0, -1);
                    } else {
                        firstIds = new ArrayList<Integer>();
                    }
                }
                return (ArrayList<String>) firstNames;
            }
        }, new ThreeSelectWheelDialog.OnSecondWheelChangedListener() {

            @Override
            public ArrayList<String> onGetThirdWheelData(int index) {
                // When firstIds is empty, both third lists are cleared and null is returned for
                // the third wheel.
                if (firstIds.size() > 0) {
                // Uses the same showAll offset as onSelect: wheel index 0 and index 1 both read
                // firstIds.get(0).
                ThreeSelectDialogHelper.thirdId =  firstIds.get(showAll?(index>0?index-1:index):index);
                ArrayList<String> listRegion = AreaLookup.getRegionNames(ThreeSelectDialogHelper.thirdId);
                ArrayList<Integer> listRegionCodes = AreaLookup.getRegionCodes(ThreeSelectDialogHelper.thirdId);
                if (listRegion != null) {
                    thirdNames = new ArrayList<String>(listRegion);
                }
                if (listRegionCodes != null) {
                    thirdIds = new ArrayList<Integer>(listRegionCodes);
                }
                return (ArrayList<String>) thirdNames;
                }else {
                    thirdNames = new ArrayList<String>();
                    thirdIds = new ArrayList<Integer>();
                    return null;
                }
            }
        });
        dialog.setTitle(context.getString(title));
        dialog.show();
    }
    
}
