# Runs a WMI query on a remote Hyper-V host and prints each object found as "Name : Value" lines,
# the objects separated by an empty line, with the embedded object named by the last argument
# expanded into its own properties; then "end".
# Arguments: user pipeName computer "query" namespace propertyToExpand
# The password, as convertfrom-securestring made it, is read from the named pipe after "pending".
param($user, $pipeName, $computer, $query, $namespace, $expand)
[reflection.Assembly]::LoadWithPartialName('system.core') | out-null
$pipe = new-object system.IO.Pipes.NamedPipeServerStream($pipeName)
write-host "pending"
$pipe.WaitForConnection()
$sr = new-object System.IO.StreamReader($pipe)
$cmd = $sr.ReadLine()
$sr.dispose()
$pipe.dispose()
$password = convertto-securestring $cmd
$credential = new-object -typename System.Management.Automation.PSCredential -argumentlist $user, $password
$objects = get-wmiobject -query $query -namespace $namespace -computername $computer -credential $credential -authentication PacketPrivacy -impersonation Impersonate
foreach ($object in $objects) {
    write-host ""
    foreach ($property in $object.Properties) {
        if ($property.Name -ne $expand) {
            write-host "$($property.Name) : $($property.Value)"
        }
    }
    foreach ($property in $object.$expand.Properties) {
        write-host "$($property.Name) : $($property.Value)"
    }
}
write-host "end"
