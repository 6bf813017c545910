/*
 * The place database behind the weather, geocoding and IP-location stand-ins (stands in for
 * their own gazetteers): the towns in stubs/data/places.tsv, searched by name without accents
 * and by distance.
 */
package app.stubs;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Places {
    static final class Place {
        int id, elevation;
        long population;
        String nameVi, nameEn, provinceVi, provinceEn, timezone, iso, featureCode;
        double lat, lon;

        String name(boolean english) {
            return english ? nameEn : nameVi;
        }

        String province(boolean english) {
            return english ? provinceEn : provinceVi;
        }
    }

    final List<Place> all = new ArrayList<>();

    Places() {
        for (String line : StandIns.lines("places.tsv")) {
            String[] f = line.split("\t");
            Place p = new Place();
            p.id = Integer.parseInt(f[0]);
            p.nameVi = f[1];
            p.nameEn = f[2];
            p.provinceVi = f[3];
            p.provinceEn = f[4];
            p.lat = Double.parseDouble(f[5]);
            p.lon = Double.parseDouble(f[6]);
            p.elevation = Integer.parseInt(f[7]);
            p.population = Long.parseLong(f[8]);
            p.timezone = f[9];
            p.iso = f[10];
            p.featureCode = f[11];
            all.add(p);
        }
    }

    /** Lower case, without accents; đ becomes d. */
    static String fold(String s) {
        String n = Normalizer.normalize(s.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT).trim();
    }

    Place byName(String name) {
        for (Place p : all) {
            if (fold(p.nameVi).equals(fold(name)) || fold(p.nameEn).equals(fold(name))) return p;
        }
        throw new IllegalArgumentException("no place " + name + " in stubs/data/places.tsv");
    }

    /** Places whose name (either language) starts with the query or has a word starting with it, biggest first. */
    List<Place> search(String query) {
        String q = fold(query);
        List<Place> out = new ArrayList<>();
        for (Place p : all) {
            for (String name : new String[] {fold(p.nameVi), fold(p.nameEn)}) {
                if (name.startsWith(q) || name.contains(" " + q)) {
                    out.add(p);
                    break;
                }
            }
        }
        out.sort(Comparator.comparingLong((Place p) -> p.population).reversed());
        return out;
    }

    Place nearest(double lat, double lon) {
        Place best = null;
        for (Place p : all) {
            if (best == null || km(lat, lon, p.lat, p.lon) < km(lat, lon, best.lat, best.lon)) best = p;
        }
        return best;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
