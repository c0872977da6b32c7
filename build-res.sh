#!/bin/bash
# Run by Maven: puts the AARs' classes in target/classes, and compiles the app's res/ with theirs into
# target/app.apk and the R classes.
set -e
cd target/dependency
pkgs=
for a in *.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d ../classes
  # This aapt reads <item type="id"> but not the short <id> tag.
  [ -d $d/res/values ] && sed -i 's/<id name=/<item type="id" name=/' $d/res/values/*.xml
  [ -s $d/R.txt ] && pkgs=$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
mkdir -p ../generated-sources/r
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -S ../../src/main/res \
  $(for d in */res; do echo -S $d; done) -A ../../src/main/assets -J ../generated-sources/r \
  -I /usr/share/android-framework-res/framework-res.apk -F ../app.apk --extra-packages ${pkgs#:}
