/*
 * When a fruit image is clicked, makes its view id the selected fruit and reloads it in Blend. It
 * then reports the selection, tagged with the fruit's name, as analytics events.
 */
package com.raldeza.fruitface;

import android.content.Context;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.b.a.a.ao;
import com.google.b.a.a.au;

import java.util.HashMap;
import java.util.Map;

class FruitImageClickListener implements View.OnClickListener {
        final Blend blend;

        FruitImageClickListener(Blend blend) {
                this.blend = blend;
        }
        
        @Override
        public void onClick(View v) {
                int id = v.getId();
                // The view id doubles as the key into blend.fruits, so each fruit view's id must
                // match its key there, or the name lookups below fail.
                blend.selectedFruit = id;
                blend.loadCurrentFruit();
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Fruit Type", blend.fruits.get(id).name);
                FlurryAgent.logEvent("FruitImage_Click_Count", articleParams);
                ao.a(blend).a("UA-00000000-0");
                com.google.b.a.a.p.a((Context) blend).a(au.a("Fruit Selections", "FruitImage_Click", blend.fruits.get(id).name, null)
				.a());
        }
}
