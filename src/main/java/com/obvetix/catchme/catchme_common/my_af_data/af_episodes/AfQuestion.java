/*
 * One question's text, its answer labels, and the chosen answer number, empty when unanswered.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import java.util.ArrayList;

public class AfQuestion
{
    String question;
    ArrayList<String> answers = new ArrayList<>();
    String selectedOption = "";
}
